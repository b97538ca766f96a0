/*
 * Queues removal of the forwarding destination for an SSRC through RecvMP. It returns false
 * without queuing when the SSRC field is empty.
 */
package zaltalix.mpclient;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class RemoveRecvPairHandler implements IHandler {
	private RecvMP recvmp=null;
	public RemoveRecvPairHandler(RecvMP recvmp){
		this.recvmp=recvmp;
	}
	public boolean HandleMsg(IMessage msg) {
		String ssrc=msg.getString("SSRC");
		if(ssrc.length()>0){
			return recvmp.RemoveRecvPair(ssrc);
		}
		else{
			return false;
		}
	}

}
