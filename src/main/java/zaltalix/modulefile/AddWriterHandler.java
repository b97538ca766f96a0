/*
 * Handles a request to receive a file into a path under an SSRC by asking the receiver to queue a
 * writer. An empty path or SSRC is refused, while FileID may be empty.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;

class AddWriterHandler implements IHandler {

	private Receiver recver;
	public AddWriterHandler(Receiver recver)
	{
		this.recver = recver;
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String filename = msg.getString("FileFullName");
		String ssrc = msg.getString("SSRC");
		String fileid = msg.getString("FileID");
		if(filename.length()>0 && ssrc.length()>0)
		{
			return recver.addFileWriter(ssrc, filename,fileid );
		}
		else
			return false;
	}

}
