/*
 * Handles one dispatched message; the dispatcher only logs a false result.
 */
package solvenex.interfaces;

public interface IHandler {
	boolean HandleMsg(IMessage msg);
}
