/*
 * Passes an acknowledgement of a sent file notice to the upper layer's SendChatMessageResponse. It
 * does so only when MessageID, TimeStamp and Result are all non-empty; otherwise it returns false
 * and drops the message.
 */
package android.sub.ChatModule;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;

public class ChatFileNoticeResponseHandler implements HHandler {

	@Override
	public boolean HandleMsg(IMessage msg) {
	
		String messageID=msg.getString(MsgField.MessageID.s());
		String timeStamp=msg.getString(MsgField.TimeStamp.s());
		String result=msg.getString(GeneralField.Result.s());
		if(result.isEmpty() || timeStamp.isEmpty() || messageID.isEmpty())
		    return false;
		ChatResponseHolder.getInstance().getChatResponse().SendChatMessageResponse(msg);
		return true;
	}

	@Override
	public String getFlag() {
		return "ChatFileNoticeResponse";
	}

}
