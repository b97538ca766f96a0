/*
 * Handles the server's reply to an encrypted login. It requires a body and a timestamp, parses the
 * body with dom4j and accepts it only when its SessionID matches the one Login.PreLogin stored in
 * ShareData. On OK it copies the UserInfo children into a PubStruct.UserInfo and notifies the
 * registered ILoginResponse. It then records the server clock offset, fills ShareData with the
 * user's fields and per-user storage paths, and requests two avatar downloads. Any other result is
 * passed with its ErrorInfo to OnEncryptLoginFailed.
 */
package android.sub.LoginModule;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.MyProperties;
import android.sub.PrivateInterface.HHandler;
import android.sub.PubStruct;
import android.sub.ShareData;
import android.sub.UserAbout.UserInstanceHolder;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EncryptLoginResponseHandler implements HHandler {

	private static final String LogTag = "LoginModule"; 
	
	/**
	 * Builds the callback message and the message that backs the PubStruct.UserInfo.
	 */
	private MessageProvider mp = new MessageProvider();
	

	@Override
	public boolean HandleMsg(IMessage msg)
	{
		String body = msg.getString(MsgField.Body.s());
		String timestamp = msg.getString(GeneralField.TimeStamp.s());
		// Both values are needed because the timestamp is parsed later as the server clock; an
		// empty one stops the reply before any shared state changes.
		if ( body.length() == 0 || timestamp.length() == 0)
		{
			LogWriterProvider.getLogWriter().e(LogTag, "EncryptLoginResponse::body or timestamp is null");
			LogWriterProvider.getLogWriter().e(LogTag, "EncryptLoginResponse::body: " + body.toString());
			LogWriterProvider.getLogWriter().e(LogTag, "EncryptLoginResponse::timestamp: " + timestamp);
			return false;
		}
		
		try 
		{
			Document doc = DocumentHelper.parseText(body);

			Element root = doc.getRootElement();
			String sessionid = root.elementText(GeneralField.SessionID.s());
			// Replies for any other session are dropped, and the comparison ignores case.
			if ( sessionid.compareToIgnoreCase(ShareData.getInstance().getSessionID()) != 0 )
			{
				LogWriterProvider.getLogWriter().e(LogTag, "EncryptLoginResponse::sessionid is incorrect " + sessionid);						
				return false;
			}
			
			String result = root.elementText(GeneralField.Result.s());
			IMessage upmsg = mp.createMessage();
			// Any result other than OK counts as a failure, matched ignoring case; that path still
			// returns true because the reply was consumed.
			if ( result.compareToIgnoreCase("OK") == 0)
			{
				Element userinfo = root.element(GeneralField.UserInfo.s());
				Iterator<Element> u = userinfo.elementIterator();
				
				PubStruct.UserInfo ui = new PubStruct.UserInfo(mp.createMessage());
				
				while ( u.hasNext() )
				{
					Element ue = u.next();
					// Leaf elements are stored by their text and nested ones as their XML markup,
					// so <UserID>42</UserID> becomes UserID -> 42.
					if ( ue.isTextOnly() )
						ui.set(ue.getName(), ue.getStringValue());
					else
						ui.set(ue.getName(), ue.asXML());					
				}
				
				// UserID is stored in MyProperties, where Login.ReLogin reads it. It is also set
				// in ShareData before the paths are built, because userpath reads it back from
				// there.
				MyProperties.Instance().put("UserID", ui.get("UserID"));
				ShareData.getInstance().setUserID(ui.get("UserID"));
				// With local path /sdcard/app and UserID 42 this gives /sdcard/app/42/, and
				// imagepath becomes /sdcard/app/42/images/.
				String userpath = MyProperties.Instance().getLocalPath() + "/" + ShareData.getInstance().getUserID() + "/";
				String imagepath = userpath + "images/";
				String audiopath = userpath + "audio/";
				String videopath = userpath + "video/";
				String filepath = userpath + "file/";
				
				upmsg.setString("AvatarPath", userpath);
				LoginResponseHolder.getInstance().getLoginResponse().OnEncryptLoginOK(upmsg, ui);
				
				// Multiplying milliseconds by one million gives nanoseconds, and the stored offset
				// is the server timestamp minus that value. A non-numeric timestamp throws here,
				// after OnEncryptLoginOK has already run, and the catch then returns false.
				long systime = System.currentTimeMillis() * 1000 * 1000;
				long servertime = Long.parseLong(timestamp); 
				ShareData.getInstance().setInternal(servertime - systime);
				
				ShareData.getInstance().getUserInfo().set("Name", ui.get("Name"));
				ShareData.getInstance().getUserInfo().set("UserID", ui.get("UserID"));
				ShareData.getInstance().getUserInfo().set("Account", ui.get("Account"));
				ShareData.getInstance().getUserInfo().set("PassWord", ui.get("PassWord"));
				ShareData.getInstance().getUserInfo().set("Age", ui.get("Age"));
				ShareData.getInstance().getUserInfo().set("Sex", ui.get("Sex"));
				ShareData.getInstance().getUserInfo().set("Avatar", ui.get("Avatar"));
				ShareData.getInstance().getUserInfo().set("Signature", ui.get("Signature"));
				ShareData.getInstance().getUserInfo().set("UpdateTime", ui.get("UpdateTime"));
				ShareData.getInstance().getUserInfo().set("Province", ui.get("Province"));
				ShareData.getInstance().getUserInfo().set("City", ui.get("City"));
				ShareData.getInstance().getUserInfo().set("InsertTime", ui.get("InsertTime"));
				
				ShareData.getInstance().setUserAvatarFilePath(userpath);
				ShareData.getInstance().setImagesPath(imagepath);
				ShareData.getInstance().setAudioPath(audiopath);
				ShareData.getInstance().setVideoPath(videopath);
				ShareData.getInstance().setFilePath(filepath);
				LogWriterProvider.getLogWriter().i(LogTag, "set avatarpath: " + userpath);
				LogWriterProvider.getLogWriter().i(LogTag, "set imagepath: " + imagepath);
				LogWriterProvider.getLogWriter().i(LogTag, "set audiopath: " + audiopath);
				LogWriterProvider.getLogWriter().i(LogTag, "set videopath: " + videopath);
				LogWriterProvider.getLogWriter().i(LogTag, "set filepath: " + filepath);
				
				IMessage downloadavatarmsg = mp.createMessage();
				downloadavatarmsg.setString(GeneralField.UserID.s(), ShareData.getInstance().getUserID());
				downloadavatarmsg.setString("Avatar", ui.get("Avatar"));
				UserInstanceHolder.getInstance().getUserRequest().DownLoadAvatarRequest(downloadavatarmsg);
				
				IMessage defaultmsg = mp.createMessage();
				defaultmsg.setString(GeneralField.UserID.s(), "DefaultUser");
				defaultmsg.setString("Avatar", "DefaultAvatar.jpg");
				// A second download fetches DefaultAvatar.jpg under the DefaultUser id, alongside
				// the user's own avatar.
				UserInstanceHolder.getInstance().getUserRequest().DownLoadAvatarRequest(defaultmsg);
				
				return true;
			}
			else
			{
				upmsg.setString(GeneralField.ErrorInfo.s(), root.elementText(GeneralField.ErrorInfo.s()));
				LoginResponseHolder.getInstance().getLoginResponse().OnEncryptLoginFailed(upmsg);
				return true;
			}
		} 
		catch ( Exception e) 
		{
			// A malformed body or a missing SessionID, Result or UserInfo element ends here, and
			// the method reports false.
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag, "EncryptLoginResponse::exception in parse body " + body);						
		}
		
		return false;
	}

	@Override
	public String getFlag() {
		
		return "EncryptLoginResponse";
	}
}
