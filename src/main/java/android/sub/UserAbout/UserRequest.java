/*
 * Turns user, friend, blacklist, password and relay requests into XML messages and hands them to a
 * pusher. It also finds and fetches avatar files on local storage. Most request methods follow one
 * pattern: read string fields from the incoming IMessage, and return 1 if a required one is empty.
 * Otherwise they build a dom4j document with a type, a random message ID, the sender from
 * ShareData and a recipient, then wrap the serialized text in a "SendXmlMessage" message and push
 * it through UserInstanceHolder. Avatar download and lookup build paths under the avatar root from
 * ShareData and refuse any path that canonicalizes outside it. SetMediaParamsRequest sends nothing
 * and only stores media addresses and ports in ShareData.
 */
package android.sub.UserAbout;

import android.sub.InstanceHolder;
import android.sub.Interface.Interfaces;
import android.sub.PubStruct;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Holds no per-request state apart from its random generator and message factory, so one instance
 * serves every call. Most int methods return 0 once work is handed on and a nonzero code when
 * input is rejected before anything is sent.
 */
public class UserRequest implements Interfaces.IUserRequest {
    /**
     * Log tag for every error log here and for the avatar info logs; the info logs in
     * SetMediaParamsRequest use a tag of their own.
     */
    private final static String TAG = "UserAbout";
    /**
     * Shared by every request for its message ID, and by RequestFriend for a fresh session ID.
     * Each ID takes two nextInt draws formatted with %08X; draws of -1 then 255 give
     * "FFFFFFFF-000000FF". The result is always 17 characters, since %X prints a negative int as
     * its unsigned 32-bit form.
     */
    Random rand = new Random();// 随机生成MessgaeID
    /**
     * Factory for outgoing IMessage objects. The no-argument form builds messages for the file
     * instance and the avatar callbacks; the "SendXmlMessage" form builds everything handed to the
     * pusher.
     */
    MessageProvider mp = new MessageProvider();
    
    /**
     * Asks for the current user's friend list. It reads nothing from params, builds no Body, puts
     * InfoLevel "1" directly under the root beside the header fields, and always returns 0.
     */
    @Override
    public int GetFriendList(IMessage params) {
        Document doc = DocumentHelper.createDocument();
        // The root must be added before getRootElement is called, which then returns that same
        // element; every header field below hangs off it in the order written.
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root = doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("GetMyFriendList");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        // FromUser is read from ShareData on each call rather than cached, so a change to the
        // stored user ID shows up in the next request.
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        // ToUser is the fixed text "0" here and in every request that does not take a target user
        // from params.
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        root.addElement("InfoLevel").addText("1");
        IMessage msg = mp.createMessage("SendXmlMessage");
        // The whole document travels as one string under the "XmlMessage" key of the wrapper
        // message.
        msg.setString("XmlMessage", doc.asXML());
        // Pushing is the last step and its outcome is not checked, so the 0 returned only means
        // the message was handed to the pusher.
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }

    /**
     * Asks for one user's info by ID. An empty UserID returns 1 without logging or sending;
     * otherwise the ID is the only Body element.
     */
    @Override
    public int GetUserInfo(IMessage params) {
        String userid = params.getString(Interfaces.GeneralField.UserID.s());
        
        if(userid.length() == 0)
        	return 1;
        
        Document doc = DocumentHelper.createDocument();
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root = doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("GetUserInfo");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        // Body holds the request-specific data and follows the header fields; each request adds
        // its own children in a fixed order.
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.UserID.s()).addText(userid);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }

    /**
     * Same as GetUserInfo but also carries Version in the Body. Only UserID is required, so an
     * empty Version is sent as an empty element.
     */
    @Override
    public int GetUserInfoByUserID(IMessage params) {
        String userid = params.getString(Interfaces.GeneralField.UserID.s());
        String version = params.getString(Interfaces.GeneralField.Version.s());
        
        if(userid.length() == 0)
        {
            LogWriterProvider.getLogWriter().e(TAG, "GetUserInfoByUserID::userid is null");
        	return 1;
        }
        Document doc = DocumentHelper.createDocument();
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root = doc.getRootElement();
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("GetUserInfoByUserID");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X",
                rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.UserID.s()).addText(userid);
        body.addElement(Interfaces.GeneralField.Version.s()).addText(version);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }
    
    /**
     * Looks a user up by the "Account" key instead of an ID. Account is required, is logged when
     * empty, and Version is passed through as given.
     */
    @Override
    public int GetUserInfoByAccount(IMessage params)
    {       
        String account = params.getString("Account");
        String version = params.getString(Interfaces.GeneralField.Version.s());
        
        if(account.length() == 0)
        {
            LogWriterProvider.getLogWriter().e(TAG, "GetUserInfoByAccount::account is null");
            return 1;
        }
        
        Document doc = DocumentHelper.createDocument();
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root = doc.getRootElement();
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("GetUserInfoByAccount");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X",
                rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        // Account is a literal element name, the same text as the key it was read from.
        body.addElement("Account").addText(account);
        body.addElement(Interfaces.GeneralField.Version.s()).addText(version);
        
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        
        return 0;
    }

    /**
     * Opens a friend request with type FriendAddFirst, addressed to the target user both in ToUser
     * and in the Body's UserID. ToUser and FriendSourceID are required; Addition is optional and
     * is sent even when empty.
     */
    @Override
    public int RequestFriend(IMessage params) {
        String touser = params.getString(Interfaces.MsgField.ToUser.s());
        String sessionid = params.getString(Interfaces.GeneralField.SessionID.s());
        String addition = params.getString(Interfaces.GeneralField.Addition.s());
        String sourceid = params.getString(Interfaces.GeneralField.FriendSourceID.s());
        
        if(touser.length() == 0 || sourceid.length() == 0)
        	return 1;
        
        // With no session ID from the caller, a new one is made in the same 17-character format as
        // message IDs. It only goes into the outgoing Body; the return value stays 0, so the
        // caller does not receive it.
        if(sessionid.length() == 0)
        {
        	sessionid = String.format("%08X-%08X", rand.nextInt(), rand.nextInt());        	
        }
        
        Document doc = DocumentHelper.createDocument();
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root = doc.getRootElement();
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("FriendAddFirst");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText(touser);
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.SessionID.s()).addText(sessionid);
        body.addElement(Interfaces.GeneralField.UserID.s()).addText(touser);
        body.addElement(Interfaces.GeneralField.Addition.s()).addText(addition);
        body.addElement(Interfaces.GeneralField.FriendSourceID.s()).addText(sourceid);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }
    
    /**
     * Second step, FriendAddSecond. Unlike RequestFriend it needs an existing session ID and never
     * makes one, and it carries TChatData, which may be empty.
     */
    @Override
    public int RequestFriendTempChat(IMessage params) {
    	String touser = params.getString(Interfaces.MsgField.ToUser.s());
    	String sessionid = params.getString(Interfaces.GeneralField.SessionID.s());
    	String tchatdata = params.getString(Interfaces.GeneralField.TChatData.s());
    	
    	if(touser.length() == 0 || sessionid.length() == 0)
    		return 1;
    	
    	Document doc = DocumentHelper.createDocument();
    	doc.addElement(Interfaces.MsgField.MessageRoot.s());
    	Element root = doc.getRootElement();
    	root.addElement(Interfaces.MsgField.MessageType.s()).addText("FriendAddSecond");
    	root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
    			rand.nextInt(), rand.nextInt()));
    	root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
    	root.addElement(Interfaces.MsgField.ToUser.s()).addText(touser);
    	Element body = root.addElement(Interfaces.MsgField.Body.s());
    	body.addElement(Interfaces.GeneralField.SessionID.s()).addText(sessionid);
    	body.addElement(Interfaces.GeneralField.TChatData.s()).addText(tchatdata);
    	IMessage msg = mp.createMessage("SendXmlMessage");
    	msg.setString("XmlMessage", doc.asXML());
    	UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
    	return 0;
    }

    /**
     * Third step, FriendAddThird, sent with AddResult "Refuse". It needs ToUser and SessionID and
     * sends no FriendSourceID.
     */
    @Override
    public int RequestFriendRefuse(IMessage params) {
        String touser = params.getString(Interfaces.MsgField.ToUser.s());
        String sessionid = params.getString(Interfaces.GeneralField.SessionID.s());
        String addition = params.getString(Interfaces.GeneralField.Addition.s());

        if (touser.length() == 0 || sessionid.length() == 0)
            return 1;

        Document doc = DocumentHelper.createDocument();
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root = doc.getRootElement();
        root.addElement(Interfaces.MsgField.MessageType.s())
                .addText("FriendAddThird");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s())
                .addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText(touser);
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.SessionID.s()).addText(sessionid);
        // AddResult is the one value that tells a refusal apart from the FriendAddThird message
        // built by RequestFriendAccept.
        body.addElement("AddResult").addText("Refuse");
        body.addElement(Interfaces.GeneralField.Addition.s()).addText(addition);     
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }

    /**
     * Accepting uses the same FriendAddThird type as refusing, with AddResult "Accept". ToUser,
     * SessionID and FriendSourceID are all required here.
     */
    @Override
    public int RequestFriendAccept(IMessage params) {
        String touser = params.getString(Interfaces.MsgField.ToUser.s());
        String sessionid = params.getString(Interfaces.GeneralField.SessionID.s());
        String addition = params.getString(Interfaces.GeneralField.Addition.s());
        // FriendSourceID is read, and later written, by the literal key "FriendSourceID", while
        // RequestFriend uses the GeneralField entry for it.
        String sourceid = params.getString("FriendSourceID");

        if (touser.length() == 0 || sessionid.length() == 0
                || sourceid.length() == 0)
        {
        	// All three values are logged on rejection, so the log shows which of them was empty.
        	LogWriterProvider.getLogWriter().e(TAG, "ToUser: "+ touser);
        	LogWriterProvider.getLogWriter().e(TAG, "SessionID: "+ sessionid);
        	LogWriterProvider.getLogWriter().e(TAG, "FriendSourceID: "+ sourceid);
        	
            return 1;
        }
        Document doc = DocumentHelper.createDocument();
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root = doc.getRootElement();
        root.addElement(Interfaces.MsgField.MessageType.s())
                .addText("FriendAddThird");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s())
                .addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText(touser);
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.SessionID.s()).addText(sessionid);
        body.addElement("AddResult").addText("Accept");
        body.addElement(Interfaces.GeneralField.Addition.s()).addText(addition);
        body.addElement("FriendSourceID").addText(sourceid);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }

    /**
     * Asks to remove one friend by UserID; an empty ID is logged and returns 1, otherwise the ID
     * goes into the Body.
     */
    @Override
    public int DeleteFriend(IMessage params) {
    	String userid = params.getString(Interfaces.GeneralField.UserID.s());
    	
    	if(userid.length() == 0)
    	{
    	    LogWriterProvider.getLogWriter().e(TAG,  "DeleteFriend::userid is null");
    		return 1;
    	}
        Document doc = DocumentHelper.createDocument();  
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root=doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("DeleteFriend");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.UserID.s()).addText(userid);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }

    /**
     * Sends only the user-info fields that the given UserInfo actually holds, in the order of
     * ShareData's field list. A null UserInfo is logged and returns 1.
     */
    @Override
    public int ModifyUserInfo(PubStruct.UserInfo params) {
    	if(params == null)
    	{
    	    LogWriterProvider.getLogWriter().e(TAG,  "ModifyUserInfo::userinfo is null");
    		return 1;
    	}
        Document doc = DocumentHelper.createDocument();  
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root=doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("ModifyUserInfo");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        // ShareData's list decides both which keys may be sent and their element order. A key held
        // in params but missing from the list is dropped: with list {A, B, C} and params holding B
        // and D, the Body has only B. If nothing matches, an empty Body is still sent.
        String[] userinfofield =ShareData.getInstance().getUserInfoField(); 
        for(int i = 0; i < userinfofield.length; i ++)
		{
        	if(params.checkKey(userinfofield[i])) 
        		body.addElement(userinfofield[i]).addText(params.get(userinfofield[i]));
		}     
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
		return 0;
    }

    /**
     * Acknowledges a friend message by its ConfirmID. The layout differs from the other requests:
     * there is no ToUser and no Body, and MessageID follows FromUser.
     */
    @Override
    public int FriendMessageAck(IMessage params) {
    	String confirmid = params.getString(Interfaces.GeneralField.ConfirmID.s());
    	if(confirmid.length() == 0)
    	{
    	    LogWriterProvider.getLogWriter().e(TAG,  "FriendMessageAck::confirmid is null");
    		return 1;
    	}
        Document doc = DocumentHelper.createDocument();  
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root=doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("FriendMessageACK");
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(),rand.nextInt())); 
        // ConfirmID sits directly under the root, not inside a Body.
        root.addElement(Interfaces.GeneralField.ConfirmID.s()).addText(confirmid);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
		return 0;
    }

    /**
     * Works like ModifyUserInfo, but uses ShareData's friend-info field list and the given
     * FriendInfo. A null FriendInfo returns 1, and an empty Body is still sent when no listed key
     * is present.
     */
    @Override
    public int ModifyFriendInfo(final IMessage params, PubStruct.FriendInfo friendinfo) {
    	if(friendinfo == null)
    	{
    	    LogWriterProvider.getLogWriter().e(TAG,  "ModifyFriendInfo::friendinfo is null");
    		return 1;
    	}
        Document doc = DocumentHelper.createDocument();  
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root=doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("ModifyFriendInfo");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        String[] friendinfofield = ShareData.getInstance().getFriendInfoField(); 
        for(int i = 0; i < friendinfofield.length; i ++)
		{
        	if(friendinfo.checkKey(friendinfofield[i])) 
        		body.addElement(friendinfofield[i]).addText(friendinfo.get(friendinfofield[i]));
		}     
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
		return 0;
    }
    
    /**
     * Hands an avatar upload to the file instance instead of the pusher. FileFullName is required
     * and FileID is copied as given. FileFor "Avatar" and ResponseType "UserAvatarUploadResponse"
     * are fixed tags. Unlike the XML requests, the value returned is UploadFile's own code.
     */
    @Override
    public int UpLoadAvatarRequest(IMessage params)
    {
    	        
        String filefullname = params.getString(Interfaces.GeneralField.FileFullName.s());
        
        if(filefullname.length() == 0)
        	return 1;
        
        
        // Nothing is serialized to XML here; the plain message's fields are read by the file
        // instance.
        IMessage msg = mp.createMessage();
        msg.setString(Interfaces.GeneralField.FileFullName.s(), filefullname);
        msg.setString(Interfaces.GeneralField.FileID.s(), params.getString(Interfaces.GeneralField.FileID.s()));
        msg.setString(Interfaces.GeneralField.FileFor.s(), "Avatar");
        msg.setString(Interfaces.GeneralField.ResponseType.s(), "UserAvatarUploadResponse");
        int ret = InstanceHolder.getInstance().getFileinstance().UploadFile(msg);
        System.out.println("uploadfile::return "+ ret);
        return ret;
    	
    }

	/**
	 * Gets an avatar into the local avatar folder and reports it through the user response
	 * callbacks. Paths are checked against the avatar root before any folder is made. A readable
	 * file that already exists is reported at once, and only a missing file starts a download
	 * through the file instance. Returns 1 for empty or out-of-root input, 2 for a name with no
	 * dot, otherwise 0.
	 */
	@Override
	public int DownLoadAvatarRequest(IMessage params) {

		// 参数格式是 userid filename
		String userid = params.getString(Interfaces.GeneralField.UserID.s());
		// The file name is read from the "Avatar" key.
		String filename = params.getString("Avatar");
		
		if(userid.length() == 0 || filename.length() == 0)
		{
		    LogWriterProvider.getLogWriter().e(TAG,  "DownLoadAvatarRequest::userid or filename is null");
		    LogWriterProvider.getLogWriter().e(TAG,  "DownLoadAvatarRequest::userid: "+ userid);
		    LogWriterProvider.getLogWriter().e(TAG,  "DownLoadAvatarRequest::filename: "+ filename);
			return 1;
		}
		
		String filepath = "";
		String filefullname = "";
		//对于默认头像特殊处理，默认头像文件存放位置应该 在 头像文件夹根目录
		if(filename.compareToIgnoreCase("DefaultAvatar.jpg") == 0)
		{
			// The default avatar is matched ignoring case, but the path keeps the name as given,
			// so "defaultavatar.JPG" resolves to the root plus "defaultavatar.JPG".
			filepath = ShareData.getInstance().getUserAvatarFilePath();
			filefullname = filepath + filename;
		}
		else
		{
			// Nothing is inserted between the root and userid: root "/sdcard/av/" with userid "42"
			// gives the folder "/sdcard/av/42/Avatar/".
			filepath = ShareData.getInstance().getUserAvatarFilePath()
					+ userid
					+ "/Avatar/";
			filefullname = filepath + filename;
		}
		
		// Both the folder and the full name must canonicalize to a place under the avatar root. A
		// userid or name whose ".." segments climb out of it returns 1 before mkdirs can create
		// anything.
		if (!isInsideAvatarFolder(filepath) || !isInsideAvatarFolder(filefullname))
		{
		    LogWriterProvider.getLogWriter().e(TAG,  "DownLoadAvatarRequest::invalid userid or filename");
		    LogWriterProvider.getLogWriter().e(TAG,  "DownLoadAvatarRequest::userid: "+ userid);
		    LogWriterProvider.getLogWriter().e(TAG,  "DownLoadAvatarRequest::filename: "+ filename);
			return 1;
		}
		

		
		//如果目录不存在就创建目录
		File path = new File(filepath);
		if(path.exists() == false)
		{
			// The result of mkdirs is not checked; if the folder cannot be made, the file is
			// simply absent and a download is requested.
			path.mkdirs();
		}
		
		File file = new File(filefullname);
		
		//如果文件已存在
		if(file.exists())
		{
			
			//如果不可读出通知错误
			if(file.canRead() == false)
			{
				// An unreadable file is reported through OnUserAvatarDownloadFailed, yet the
				// method still returns 0.
				IMessage errormsg = mp.createMessage();
				
				String errorinfo = "the user's avatar is existent but can not read this avatar file";
				
				errormsg.setString(Interfaces.GeneralField.ErrorInfo.s(), errorinfo);
						
				UserInstanceHolder.getInstance().getUserResponse().OnUserAvatarDownloadFailed(errormsg);
				return 0;
			}
			
			//如果已存在
			LogWriterProvider.getLogWriter().i(TAG, "Download avatar:: the user's avatar is existent");
			// The OK callback carries the UserID and the local full path, and no download is
			// started.
			IMessage upmsg = mp.createMessage();
			upmsg.setString(Interfaces.GeneralField.UserID.s(), userid);
			upmsg.setString(Interfaces.GeneralField.FileFullName.s(),filefullname);
			
			UserInstanceHolder.getInstance().getUserResponse().OnUserAvatarDownloadOK(upmsg);
			
			return 0;
		}
		
		IMessage msg = mp.createMessage();
		
		// The file ID is the name before its last dot: "ab12.jpg" gives "ab12" and "a.b.png" gives
		// "a.b". A name with no dot returns 2, after the folder may already have been created.
		int index = filename.lastIndexOf(".");
		if (index == -1) {
		    LogWriterProvider.getLogWriter().e(TAG, "DowLoadAvatarRequest:avatarname is error");
			return 2;
		}
		String fileid = filename.substring(0, index); 
		LogWriterProvider.getLogWriter().i(TAG, "UserID:"+ userid);
		LogWriterProvider.getLogWriter().i(TAG, "Download avatar path: "+ ShareData.getInstance().getUserAvatarFilePath());
		LogWriterProvider.getLogWriter().i(TAG, "Download avatar fullname: "+ filefullname);
		msg.setString(Interfaces.GeneralField.FileID.s(), fileid);
		msg.setString(Interfaces.GeneralField.FileFullName.s(), filefullname);
		// The userid travels in OtherFileInfo, beside the local target path and the response type
		// "UserAvatarDownloadResponse".
		msg.setString(Interfaces.GeneralField.OtherFileInfo.s(), userid);
		msg.setString(Interfaces.GeneralField.ResponseType.s(), "UserAvatarDownloadResponse");
		System.out.println(msg.toString());
		// DownloadFile's code is only printed; the method returns 0 whatever it is.
		int ret = InstanceHolder.getInstance().getFileinstance().DownloadFile(msg);
		System.out.println("DownloadFile::return "+ ret);
		return 0;
	}

	/**
	 * Adds one user to the blacklist by UserID, in the same layout as DeleteFriend with type
	 * AddBlacklist.
	 */
	@Override
    public int AddBlacklistRequest(IMessage params)
    {
		String userid = params.getString(Interfaces.GeneralField.UserID.s());
    	
    	if(userid.length() == 0)
    	{
    	    LogWriterProvider.getLogWriter().e(TAG,  "AddBlacklistRequest::userid is null");
    		return 1;
    	}
        Document doc = DocumentHelper.createDocument();  
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root=doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("AddBlacklist");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.UserID.s()).addText(userid);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }

    /**
     * Removes one user from the blacklist. The layout matches AddBlacklistRequest and differs only
     * in the type text DeleteBlacklist.
     */
    @Override
    public int DeleteBlacklistRequest(IMessage params)
    {
    	String userid = params.getString(Interfaces.GeneralField.UserID.s());
    	
    	if(userid.length() == 0)
    	{
    	    LogWriterProvider.getLogWriter().e(TAG,  "DeleteBlacklistRequest::userid is null");
    		return 1;
    	}
        Document doc = DocumentHelper.createDocument();  
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root=doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("DeleteBlacklist");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.UserID.s()).addText(userid);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }

    /**
     * Asks for the blacklist. It reads nothing from params, builds no Body and always returns 0.
     */
    @Override
    public int GetBlacklistRequest(IMessage params)
    {
        Document doc = DocumentHelper.createDocument();  
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root=doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("GetBlacklist");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }
    
    /**
     * Returns the local path of an avatar only when the file already exists, else null; it never
     * downloads or creates folders. The default avatar is looked up at the avatar root without the
     * containment check. Other names are looked up under root + userid + "/Avatar/" after it.
     */
    @Override
    public String GetLocalFile(String userid, String avatar)
	{
		
		String filepath = "";
		String filefullname = "";
		File file = null;
		// 对于默认头像，文件存在位置与非默认不一样
		if (avatar.compareToIgnoreCase("DefaultAvatar.jpg") == 0) {
			filepath = ShareData.getInstance().getUserAvatarFilePath();
			filefullname = filepath + avatar;
			file = new File(filefullname);
			if (file.exists())
				return filefullname;
			else
				return null;
		}
		
		filepath = ShareData.getInstance().getUserAvatarFilePath() + userid
				+ "/Avatar/";
		filefullname = filepath + avatar;

		// The same containment check as the download path, so a name resolving outside the avatar
		// root gives null before any exists check.
		if (!isInsideAvatarFolder(filepath) || !isInsideAvatarFolder(filefullname))
			return null;

		// 用户文件目录存在才需判断
		File path = new File(filepath);
		// The folder is tested first, and a missing folder answers null at once.
		if (path.exists()) {
			file = new File(filefullname);
			if (file.exists())
				return filefullname;
			else
				return null;
		} else
			return null;
	}

	/**
	 * True when the canonical form of fullname is the avatar root itself or lies anywhere beneath
	 * it. An IOException while resolving either path gives false.
	 */
	private static boolean isInsideAvatarFolder(String fullname) {
		try {
			File base = new File(String.valueOf(ShareData.getInstance().getUserAvatarFilePath())).getCanonicalFile();
			// getCanonicalFile resolves "." and "..", then the loop climbs parent by parent to the
			// file system root, comparing each to the base. Example: root "/data/av" and
			// "/data/av/../x/Avatar" becomes "/data/x/Avatar", whose chain "/data/x", "/data", "/"
			// never equals the root, so false.
			for (File f = new File(fullname).getCanonicalFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base))
					return true;
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Stores the WebRTC audio and video addresses and ports, and the two listen ports, in
	 * ShareData; nothing is sent.
	 */
	@Override
	public int SetMediaParamsRequest(IMessage params) {

		String audioip = params.getString("WebRTCAudioIP");
		String audioport = params.getString("WebRTCAudioPort");
		String videoip = params.getString("WebRTCVideoIP");
		String videoport = params.getString("WebRTCVideoPort");
		String listenvport = params.getString("ListenVPort");
		String listenaport = params.getString("ListenAPort");
		// Null in any of the six values returns 2 before any length is taken.
		if (audioip == null || audioport == null || videoip == null
				|| videoport == null || listenvport == null
				|| listenaport == null) {
			return 2;
		}

		// An empty value returns 1 after logging all six. Every check comes before the first
		// store, so a rejected call leaves the stored values unchanged.
		if (audioip.length() == 0 || audioport.length() == 0
				|| videoip.length() == 0 || videoport.length() == 0
				|| listenvport.length() == 0 || listenaport.length() == 0) {
		    LogWriterProvider.getLogWriter().e(TAG, "WebRTCAudioIP: " + audioip);
		    LogWriterProvider.getLogWriter().e(TAG, "WebRTCAudioPort: " + audioport );
		    LogWriterProvider.getLogWriter().e(TAG, "WebRTCVideoIP: " + videoip);
		    LogWriterProvider.getLogWriter().e(TAG, "WebRTCVideoPort: " + videoport );
		    LogWriterProvider.getLogWriter().e(TAG, "ListenVPort: " + listenvport);
		    LogWriterProvider.getLogWriter().e(TAG, "ListenAPort: " + listenaport );
			return 1;
		}

		// store the paras
		ShareData.getInstance().setAudioIP(audioip);
		// All six are written only after every check has passed.
		ShareData.getInstance().setAudioPort(audioport);
		ShareData.getInstance().setVideoIP(videoip);
		ShareData.getInstance().setVideoPort(videoport);
		ShareData.getInstance().setListenVPort(listenvport);
		ShareData.getInstance().setListenAPort(listenaport);

		LogWriterProvider.getLogWriter().i("SetMediaParamsRequest>>>>>>>", "Recv Audio ip: " + audioip);
		LogWriterProvider.getLogWriter().i("SetMediaParamsRequest>>>>>>>", "Recv Audio port: " + audioport );
		LogWriterProvider.getLogWriter().i("SetMediaParamsRequest>>>>>>>", "Recv Video ip: " + videoip);
		LogWriterProvider.getLogWriter().i("SetMediaParamsRequest>>>>>>>", "Recv Video port: " + videoport );
		LogWriterProvider.getLogWriter().i("SetMediaParamsRequest>>>>>>>", "Recv Listen audio port: " + listenaport);
		LogWriterProvider.getLogWriter().i("SetMediaParamsRequest>>>>>>>", "Recv Listen video port: " + listenvport );
		
		return 0;
	}

	/**
	 * Changes a password. UserID, OldPassWord and NewPassWord are all required and go into the
	 * Body. FromUser still comes from ShareData, so the Body's UserID and the sender come from
	 * different sources.
	 */
	@Override
	public int ModifyPasswordRequest(IMessage params) {
		String userid = params.getString("UserID");
		String oldpassword = params.getString("OldPassWord");
		String newpassword = params.getString("NewPassWord");
		
		if (userid.length() == 0 || oldpassword.length() == 0
				|| newpassword.length() == 0) {
		    LogWriterProvider.getLogWriter().e(TAG, "userid : " + userid);
		    // Only whether each password is empty is logged, never its text.
		    LogWriterProvider.getLogWriter().e(TAG, "oldpassword empty : " + (oldpassword.length() == 0));
		    LogWriterProvider.getLogWriter().e(TAG, "newpassword empty : " + (newpassword.length() == 0));
			return 1;
		}

		Document doc = DocumentHelper.createDocument();

		doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root = doc.getRootElement();
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("ModifyPassword");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText("0");
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement(Interfaces.GeneralField.UserID.s()).addText(userid);
        body.addElement("OldPassWord").addText(oldpassword);
        body.addElement("NewPassWord").addText(newpassword);
        
		IMessage msg = mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", doc.asXML());
		UserInstanceHolder.getInstance().getPusher().PushMsg(msg);

		return 0;
	}

	@Override
	public int GetFriendRequestList(IMessage params) 
	{
        return 0;
	}
	
	/**
	 * Relays a reason text to a given user. Reason and ToUser are both required; ToUser addresses
	 * the message and Reason is the only Body element.
	 */
	@Override
    public int TransferMsgRequest(IMessage params) 
    {
	    String reason = params.getString("Reason");
		String touser = params.getString(Interfaces.MsgField.ToUser.s());
    	
    	if(reason.length() == 0 || touser.length() == 0)
    	{
    	    LogWriterProvider.getLogWriter().e(TAG,  "TransferMsgRequest::reason or touser is null");
    		return 1;
    	}
        Document doc = DocumentHelper.createDocument();  
        doc.addElement(Interfaces.MsgField.MessageRoot.s());
        Element root=doc.getRootElement(); 
        root.addElement(Interfaces.MsgField.MessageType.s()).addText("TransferMsg");
        root.addElement(Interfaces.MsgField.MessageID.s()).addText(String.format("%08X-%08X", 
        		rand.nextInt(), rand.nextInt()));
        root.addElement(Interfaces.MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(Interfaces.MsgField.ToUser.s()).addText(touser);
        Element body = root.addElement(Interfaces.MsgField.Body.s());
        body.addElement("Reason").addText(reason);
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        UserInstanceHolder.getInstance().getPusher().PushMsg(msg);
        return 0;
    }

}
