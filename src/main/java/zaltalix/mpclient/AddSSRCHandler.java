/*
 * Handles a request to open a local listening port whose datagrams are relayed on to a given
 * address. It requires non-empty Port, MPIP and MPPort, logs them, and passes them with SSRC to
 * MPClient.AddSSRC, returning its result.
 */
package zaltalix.mpclient;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

class AddSSRCHandler implements IHandler{

	private MPClient mpclient=null;
	public AddSSRCHandler(MPClient mpclient){
		this.mpclient=mpclient;
	}
	public boolean HandleMsg(IMessage msg) {
		String port=msg.getString("Port");
		String ssrc=msg.getString("SSRC");
		String mpip=msg.getString("MPIP");
		String mpport=msg.getString("MPPort");
		if(port.length()>0&&mpip.length()>0&&mpport.length()>0){
			LogWriterProvider.getLogWriter().i("MPClient test>>>>>>>>>", "port: "+port+" mpip: "+mpip+" mpport: "+mpport);
			return mpclient.AddSSRC(port,ssrc,mpip,mpport);
		}
		else{
			return false;
		}
	}

}
