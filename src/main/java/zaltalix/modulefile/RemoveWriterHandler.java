/*
 * Queues removal of the receiver's writer for the message's SSRC. An empty SSRC is refused, and an
 * unknown one is ignored when the queue is applied.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class RemoveWriterHandler implements IHandler {

	private Receiver recver;
	public RemoveWriterHandler(Receiver recver)
	{
		this.recver = recver;
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String ssrc = msg.getString("SSRC");
		if(ssrc.length()>0)
			return recver.removeFileWriter(ssrc);
		else
			return false;
	}

}
