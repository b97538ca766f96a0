/*
 * Finishes a chat file download. On the event with an empty TransProcess value, it fetches the
 * request DownloadChatFile stored under the FileID, sets that request's FileFullName to the
 * event's FileName and hands it to the upper layer's OnRecvBinaryFile. Progress events are
 * ignored, and both paths return true.
 */
package android.sub.ChatModule;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

public class OnRecvBinaryFileHandler implements HHandler {

	@Override
	public boolean HandleMsg(IMessage msg) {
		LogWriterProvider.getLogWriter().i("OnRecvBinaryFileHandler", msg.toString());
		IMessage filemsg=BinaryMap.getInstance().getRecvMsg(msg.getString("FileID"));
		if(msg.getString(GeneralField.TransProcess.s()).isEmpty()){
			filemsg.setString("FileFullName", msg.getString("FileName"));
			//call up layer:OnRecvBinaryFile 
			ChatResponseHolder.getInstance().getChatResponse().OnRecvBinaryFile(filemsg);
		
		}
		return true;
	}
	
	MessageProvider mp = new MessageProvider();
	@Override
	public String getFlag() {
		return "OnRecvBinaryFile";
	}

}
