/*
 * Parses a blacklist reply from the message body as XML. When its Result reads OK in any letter
 * case, every UserInfo entry under Blacklist becomes a message, and the list goes to
 * OnGetBlacklistOK. Any other Result goes to OnGetBlacklistFailed. HandleMsg returns false for an
 * empty body, a missing Blacklist or any exception.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GetBlacklistResponseHandler implements HHandler {
	private static final String TAG = "UserAbout";
	private MessageProvider mp=new MessageProvider();

	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "GetBlacklistResponse::body is null");
			return false;
		}		
		/*解析返回的body*/
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			IMessage upmsg=mp.createMessage();
			// A missing Result element gives null here, so the comparison below throws and the
			// catch returns false.
			String result=root.elementText(GeneralField.Result.s());
			if (result.compareToIgnoreCase("OK") == 0) {
				List<IMessage> list=new ArrayList<IMessage>();
				Element blacklist = root.element("Blacklist");
				if (blacklist != null) {
					Iterator<Element> i = blacklist.elementIterator();
			        while (i.hasNext()) {
			            Element e = i.next();
			            // Children with other names are skipped; an empty Blacklist still reports
			            // success with an empty list.
			            if (e.getName().compareToIgnoreCase(GeneralField.UserInfo.s()) == 0) {
			            	Iterator<Element> u = e.elementIterator();
			            	IMessage ui=mp.createMessage();
			            	while(u.hasNext()){
			            		Element ue=u.next();
			            		// A text-only child such as <UserID>7</UserID> stores "7" under
			            		// UserID; a child with nested elements stores its whole XML, own
			            		// tags included.
			            		if(ue.isTextOnly()){
			            			ui.setString(ue.getName(), ue.getStringValue());
			            		}else{
			            			ui.setString(ue.getName(), ue.asXML());
			            		}
			            	}		            		
			            	list.add(ui);
			            }
			        }
				}else{			
					LogWriterProvider.getLogWriter().e(TAG, "GetBlacklistResponse::blacklist is null");
					return false;
				}
				UserInstanceHolder.getInstance().getUserResponse().OnGetBlacklistOK(upmsg, list);// 回调
			} else {
				// The Result text itself becomes the error, not a separate ErrorInfo element.
				upmsg.setString(GeneralField.ErrorInfo.s(), result);
				UserInstanceHolder.getInstance().getUserResponse().OnGetBlacklistFailed(upmsg);// 回调
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "GetBlacklistResponse::exception in parse body: " + body);
			return false;
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "GetBlacklistResponse";
	}
}
