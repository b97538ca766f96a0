/*
 * An IPusher that prints each message's text to standard output and always reports success.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;

class MyPusher implements IPusher{

	@Override
	public boolean PushMsg(IMessage msg) {
		System.out.println(msg.toString());
		return true;
	}

}
