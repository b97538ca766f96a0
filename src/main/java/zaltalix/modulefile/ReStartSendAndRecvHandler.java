/*
 * Ignores the message content, restarts the module's sender and receiver threads and always
 * reports success.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class ReStartSendAndRecvHandler implements IHandler {

	private ModuleFile mf = null;
	public ReStartSendAndRecvHandler(ModuleFile mf)
	{
		this.mf = mf;
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		mf.ReStart();
		return true;
	}

}
