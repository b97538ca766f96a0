package zaltalix.mpclient;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

class AddSSRCHandler implements IHandler{

	private MPClient mpclient=null;
	public AddSSRCHandler(MPClient mpclient){
		this.mpclient=mpclient;
	}
	public boolean HandleMsg(IMessage arg0) {
		String port=arg0.getString("Port");
		String ssrc=arg0.getString("SSRC");
		String mpip=arg0.getString("MPIP");
		String mpport=arg0.getString("MPPort");
		// SSRC is not checked for emptiness, only port, MPIP and MPPort.
		if(port.length()>0&&mpip.length()>0&&mpport.length()>0){
			// Logs the port and media server address before a listener is added.
			LogWriterProvider.getLogWriter().i("MPClient test>>>>>>>>>", "port: "+port+" mpip: "+mpip+" mpport: "+mpport);
			return mpclient.AddSSRC(port,ssrc,mpip,mpport);
		}
		else{
			return false;
		}
	}

}
