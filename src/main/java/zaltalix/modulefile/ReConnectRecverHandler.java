/*
 * Passes a new receiver address from the message to the receiver, which only queues it, so true
 * means queued, not connected. An empty IP or port is refused.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class ReConnectRecverHandler implements IHandler {

	private Receiver recver;
	public ReConnectRecverHandler(Receiver recver)
	{
		this.recver = recver;
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String recv_ip = msg.getString("FileRecverIP");
		String recv_port = msg.getString("FileRecverPort");
		if(recv_ip.length()>0&& recv_port.length() >0)
		{
			recver.ReConnect(recv_ip,recv_port);
			return true;
		}
		else
			return false;
	}

}
