/*
 * Asks the sender to drop the reader for the message's SSRC and returns its answer; an empty SSRC
 * is refused.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class RemoveReaderHandler implements IHandler {

	private Sender sender = null;
	
	public RemoveReaderHandler(Sender sender)
	{
		this.sender = sender;
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String ssrc = msg.getString("SSRC");
		if(ssrc.length()>0)
			return sender.removeFileReader(ssrc);
		else
			return false;
	}

}
