/*
 * Parses a friend-list reply whose sender and body must both be non-empty. Every direct child of
 * the XML root is first copied into upmsg, so that message carries whatever Result, ErrorInfo and
 * raw FriendList XML the root holds. On OK, each FriendInfo child of FriendList becomes a
 * FriendInfo object, and the list goes to OnGetFriendListOK; otherwise OnGetFriendListFailed gets
 * the ErrorInfo text. Returns false on empty input, a missing FriendList or any exception.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.PubStruct.FriendInfo;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GetFriendListResponseHandler implements HHandler {
	private static final String TAG = "UserAbout";
	private MessageProvider mp=new MessageProvider();

	@Override
	public boolean HandleMsg(IMessage msg) {
		String from = msg.getString(MsgField.FromUser.s());
		String body = msg.getString(MsgField.Body.s());
		// The sender is only checked here and is not used afterwards.
		if ((from.length() == 0) || (body.length() == 0)) {
			LogWriterProvider.getLogWriter().e(TAG, "GetFriendListResponse::from or body is null");
			return false;
		}
		/*解析返回的body*/
		try {
			List<FriendInfo> list=new ArrayList<FriendInfo>();
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
	        Iterator<Element> r = root.elementIterator();
	        IMessage upmsg=mp.createMessage();
	        while(r.hasNext()){
	        	Element re=r.next();
	        	if(re.isTextOnly()){
	        		upmsg.setString(re.getName(), re.getStringValue());
	        	}else{
	        		upmsg.setString(re.getName(), re.asXML());
	        	}
	        }			
			// Result is read back from the copied fields rather than from the XML tree.
			String result=upmsg.getString(GeneralField.Result.s());
			if (result.compareToIgnoreCase("OK") == 0) {
				Element userlist = root.element(GeneralField.FriendList.s());
				if (userlist != null) {
					Iterator<Element> i = userlist.elementIterator();
			        while (i.hasNext()) {
			            Element e = i.next();
			            // The name match is exact and case-sensitive, so a child named friendinfo
			            // is skipped.
			            if (e.getName().compareTo(GeneralField.FriendInfo.s()) == 0) {
			            	Iterator<Element> f = e.elementIterator();
			            	FriendInfo fi=new FriendInfo(mp.createMessage());
			            	while(f.hasNext()){
			            		Element fe=f.next();
			            		// Text-only children store their text and other children their
			            		// full XML, keyed by element name.
			            		if(fe.isTextOnly()){
			            			fi.set(fe.getName(), fe.getStringValue());
			            		}else{
			            			fi.set(fe.getName(), fe.asXML());
			            		}
			            	}		            		
			            	list.add(fi);
			            }
			        }					
				}else{
					LogWriterProvider.getLogWriter().e(TAG, "GetFriendListResponse::userlist is null");
					return false;
				}
				UserInstanceHolder.getInstance().getUserResponse().OnGetFriendListOK(upmsg, list);// 回调
			} else {
				// For a reply without an ErrorInfo element, element() returns null and this call
				// throws, ending in the catch with false.
				upmsg.setString(GeneralField.ErrorInfo.s(), root.element(GeneralField.ErrorInfo.s()).getText());
				UserInstanceHolder.getInstance().getUserResponse().OnGetFriendListFailed(upmsg);// 回调
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "GetFriendListResponse::exception in parse body " + body);
			return false;
		}
		return true;
	}

	@Override
	public String getFlag() {
		return "GetFriendListResponse";
	}
}
