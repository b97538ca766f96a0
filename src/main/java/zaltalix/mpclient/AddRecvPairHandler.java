/*
 * Turns an incoming message into a RecvMP forwarding-pair request. It returns false unless IP,
 * Port and SSRC are all non-empty, and true only means the request was queued.
 */
package zaltalix.mpclient;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class AddRecvPairHandler implements IHandler{
	private RecvMP recvmp=null;
	public AddRecvPairHandler(RecvMP recvmp){
		this.recvmp=recvmp;
	}
	public boolean HandleMsg(IMessage msg) {
		String ip=msg.getString("IP");
		String port=msg.getString("Port");
		String ssrc=msg.getString("SSRC");
		if(ip.length()>0&&port.length()>0&&ssrc.length()>0){
			return recvmp.AddRecvPair(ip, port, ssrc);
		}
		else{
			return false;
		}
	}

}
