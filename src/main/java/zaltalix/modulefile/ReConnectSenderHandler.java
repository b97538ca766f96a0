/*
 * Passes a new sender address from the message to the sender and returns true once it is handed
 * over. An empty IP or port is refused without calling the sender.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class ReConnectSenderHandler implements IHandler {

	private Sender sender = null;
	public ReConnectSenderHandler(Sender sender) {
		this.sender = sender;
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String send_ip = msg.getString("FileSenderIP");
		String send_port = msg.getString("FileSenderPort");
		if(send_ip.length()>0 && send_port.length()>0)
		{
			sender.ReConnect(send_ip,send_port); 
			return true;
		}
		else
			return false;
	}

}
