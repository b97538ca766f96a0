/*
 * Answers any message by pushing a FileModuleIPAndPort message with the receiver's reported local
 * IP and port, which stay empty until the far end has sent them. It needs a pusher already set on
 * the module.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

class FileModuleHandler implements IHandler {

	private ModuleFile mf = null;
	public FileModuleHandler(ModuleFile mf)
	{
		this.mf = mf;
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		
		IMessage ipportmsg = mp.createMessage("FileModuleIPAndPort");
		ipportmsg.setString("IP", mf.getLocalIP());
		ipportmsg.setString("Port", mf.getLocalPort());
		mf.getPusher().PushMsg(ipportmsg);
		return true;
	}
	private MessageProvider mp = new MessageProvider();
}
