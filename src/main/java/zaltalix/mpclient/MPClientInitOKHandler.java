/*
 * Starts the MPClient module on any message it receives, ignoring the content and always returning
 * true.
 */
package zaltalix.mpclient;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class MPClientInitOKHandler implements IHandler{
	private MPClient mpclient=null;
	public MPClientInitOKHandler(MPClient mpclient){
		this.mpclient=mpclient;
	}
	public boolean HandleMsg(IMessage msg) {
		mpclient.StartMPClient();
		return true;
	}

}
