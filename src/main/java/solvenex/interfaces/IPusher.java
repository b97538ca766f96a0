/*
 * Accepts a message for later dispatch and reports whether it was accepted.
 */
package solvenex.interfaces;

public interface IPusher {
	boolean PushMsg(IMessage msg);
}
