/*
 * Handles a TextMessageResponse acknowledgement: it parses the message body, copies the text of
 * its Result child onto msg and passes msg to the upper layer's SendChatMessageResponse. An empty
 * body, or one that is not well-formed XML, is logged and returns false.
 */
package android.sub.ChatModule;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class OnSendMsgResponseHandler implements HHandler {
	private static final String LogTag="ChatModule";
	
	@Override
	public boolean HandleMsg(IMessage msg){
		String body = msg.getString(MsgField.Body.s());
		if (body.length() == 0)
		{
			LogWriterProvider.getLogWriter().e(LogTag, "OnSendMsgResponse::body is null");

			return false;
		}
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			// The child named by GeneralField.Result is read, and its text is stored under the
			// same key, so a child holding "OK" makes that field "OK" on the message handed
			// upward.
			String result = root.element(GeneralField.Result.s()).getText();
			if (result != null) {
				msg.setString(GeneralField.Result.s(), result);
				ChatResponseHolder.getInstance().
				getChatResponse().SendChatMessageResponse(msg);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag, "OnSendMsgResponse::exception in parse body : " + body);

			return false;
		}

		return true;
	}
	private final String flag = "TextMessageResponse";
	@Override 
	public String getFlag() {
		return flag;
	}
	
}
