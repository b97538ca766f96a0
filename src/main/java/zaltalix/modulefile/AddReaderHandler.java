/*
 * Handles a request to start sending a file: it takes the file path, SSRC and file ID from the
 * message and hands them to the sender's addFileReader, returning its answer. If the path or SSRC
 * is empty, it logs the whole message and refuses.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

class AddReaderHandler implements IHandler {

	private Sender sender = null;
	
	public AddReaderHandler(Sender sender)
	{
		this.sender = sender;
	}
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String filename = msg.getString("FileFullName");
		String ssrc = msg.getString("SSRC");
		String fileid = msg.getString("FileID");
		if(filename.length()>0 && ssrc.length()>0)
		{
			return sender.addFileReader(ssrc, filename, fileid);
		}
		else
		{
			LogWriterProvider.getLogWriter().i(LogTag, "filename or ssrc is null ");
			LogWriterProvider.getLogWriter().i(LogTag, msg.toString());
			return false;
		}
	}
	
	private static final String LogTag="FILEMODULE";
}
