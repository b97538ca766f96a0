/*
 * Closes the local listener for the given port through MPClient. It returns false when Port is
 * empty or no listener uses it.
 */
package zaltalix.mpclient;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class RemoveSSRCHandler implements IHandler{

	private MPClient mpclient=null;
	public RemoveSSRCHandler(MPClient mpclient){
		this.mpclient=mpclient;
	}
	public boolean HandleMsg(IMessage msg) {
		String port=msg.getString("Port");
		if(port.length()>0){
			return mpclient.RemoveSSRC(port);
		}
		else{
			return false;
		}
	}

}
