/*
 * Builds the client's login-related XML requests with dom4j and pushes each one as a
 * SendXmlMessage message, with the text under XmlMessage. The encrypted flow runs in a fixed
 * order: PreLogin saves the account, the password and a fresh random session ID in ShareData.
 * EncryptLogin then sends that session ID with a digest of the login timestamp and the stored
 * password, and EncryptLoginResponseHandler checks the reply against the same ID. setPusher must
 * be called before any request. Results are 0 for sent and 1 for rejected input or no pusher.
 */
package android.sub.LoginModule;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.GroupType;
import android.sub.Interface.Interfaces.ILoginRequest;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.MyProperties;
import android.sub.PrivateInterface.MPusher;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.security.SecureRandom;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Login implements  MPusher, ILoginRequest {

	private MessageProvider mp = new MessageProvider();
	/**
	 * Random source for the session ID and for the message IDs of PreLogin, EncryptLogin, LogOut,
	 * GetOfflineMessage and ReLogin.
	 */
	Random rand = new SecureRandom();
		
	/**
	 * Holds the last message built by sendXmlMessage; each send replaces it.
	 */
	IMessage msg = null;

	private static final String LogTag = "ZALTALIX";
	
	@Override
	public int LogIn(IMessage params) {

		String useraccount = params.getString("UserAccount");
		String password = params.getString("PassWord");
		String msgtype = "StdLogin";
		// LogIn reuses the message ID kept in ShareData instead of drawing a random one.
		String msgid = ShareData.getInstance().getLoginMsgID();
		String onlinestate = "1";
		String otherinfo = params.getString("OtherInfo");
		String XmlMsg = "";
		
		ShareData.getInstance().setUserAccount(useraccount);
		ShareData.getInstance().setPassWord(password);

				
		Document document = DocumentHelper.createDocument();
		Element rootElement = document.addElement("Message");
		rootElement
				.addElement(MsgField.MessageType.toString())
				.addAttribute("extra", "MsgWithoutLogin")
				.setText(msgtype);
		rootElement.addElement(MsgField.MessageID.toString()).setText(msgid);
		rootElement.addElement("Account").setText(useraccount);
		rootElement.addElement("PassWord").setText(password);
		rootElement.addElement("OnlineState").setText(onlinestate);
		// OtherInfo travels as the text of the Body element itself, not as a child element.
		Element otherinfoElement = rootElement.addElement(MsgField.Body.toString());
		otherinfoElement.setText(otherinfo);
		
		XmlMsg = document.asXML();		
		// the message carries the plain password, so only its type is logged
		LogWriterProvider.getLogWriter().i(LogTag, "send xml msg:"+ msgtype);
		
		return sendXmlMessage( XmlMsg );
	
		
	}

	/**
	 * Wraps the XML text in a SendXmlMessage message and returns 0 once it is pushed. It returns 1
	 * when no pusher has been set, and then nothing is sent.
	 */
	private int sendXmlMessage(String xmlMessage)
	{
		msg = mp.createMessage("SendXmlMessage");
		msg.setString("XmlMessage", xmlMessage);
		if ( pusher != null )
		{
			pusher.PushMsg(msg);
			return 0;
		}
		else
		{
			return 1;			
		}
	}
	
	@Override
	public int LogOut(IMessage params) {
		String addition = params.getString(GeneralField.Addition.s());
		
		String userid = ShareData.getInstance().getUserID();
		// Logging out needs a user ID from a completed login; without one nothing is sent and 1 is
		// returned.
		if ( userid == null || userid.length() == 0 )
		{
			LogWriterProvider.getLogWriter().e(LogTag, "LogOut::userid is null");
			return 1;
		}
		
		Document doc = DocumentHelper.createDocument();		
		doc.addElement(MsgField.MessageRoot.s());
		Element root = doc.getRootElement();
		
		root.addElement(MsgField.MessageType.s()).addText("StdLogout");
		// Each %08X renders one int as exactly eight uppercase hex digits, with negatives in two's
		// complement, so 255 and -1 give 000000FF-FFFFFFFF.
		root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(),rand.nextInt()));
		root.addElement(MsgField.FromUser.s()).addText(userid);
		root.addElement(MsgField.ToUser.s()).addText("0");
		root.addElement(MsgField.GroupType.s()).addText(GroupType.SingleGroup.getType());
		Element body = root.addElement(MsgField.Body.s());
		body.addElement(GeneralField.Addition.s()).addText(addition);
		
		String XmlMsg = doc.asXML();		
		LogWriterProvider.getLogWriter().i(LogTag, "send xml msg:"+ XmlMsg);
		
		return sendXmlMessage( XmlMsg );

	}

	@Override
	public int GetIPort(IMessage params) {
		// The caller's params is filled in place, so the IMessage doubles as the output.
		params.setString("IP", MyProperties.Instance().get("LoginIP"));
		params.setString("Port", MyProperties.Instance().get("LoginPort"));
		return 0;
	}

	@Override
	public int SetIPort(IMessage params) {
		String ip = params.getString("IP");
		String port = params.getString("Port");
		// An empty IP or port leaves the stored address unchanged, and no Reconnect is pushed.
		if ( ip.length() == 0 || port.length() == 0 )
			return 1;
		MyProperties.Instance().put("LoginIP", ip);
		MyProperties.Instance().put("LoginPort", port);
		// moves the running signalling link to the new server
		IMessage msg=mp.createMessage("Reconnect");
		msg.setString("LoginIP", ip);
		msg.setString("LoginPort", port);
		pusher.PushMsg(msg);
		return 0;
	}

	/**
	 * Set through setPusher; sendXmlMessage tests it for null before pushing.
	 */
	private IPusher pusher = null;

	@Override
	public void setPusher(IPusher pusher) {
		this.pusher = pusher;
	}


	@Override
	public int RegisterUser(IMessage params) 
	{
		String useraccount = params.getString("UserAccount");
		String password = params.getString("UserPassword");
		String username = params.getString("UserName");
		String avatar = params.getString("Avatar");
		// Account, password and name are required, while a missing avatar falls back to
		// DefaultAvatar.jpg below.
		if ( useraccount.length() == 0 || password.length() ==0 || username.length() == 0 )
			return 1;
		
		
		// This method draws its message ID from a local Random instead of the field rand.
		Random rand = new Random();
		
		if ( avatar == null || avatar.length() == 0 )
			avatar = "DefaultAvatar.jpg";
		
		Document doc = DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element root = doc.getRootElement();		
		root.addElement(MsgField.MessageType.s()).addAttribute("extra", "MsgWithoutLogin").addText("RegisterUser");
		root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(),rand.nextInt()));
		
		Element body = root.addElement(MsgField.Body.s());
		body.addElement("Account").addText(useraccount);
		body.addElement("PassWord").addText(password);
		body.addElement("Name").addText(username);
		body.addElement("UserOrg").addText("");
		body.addElement("Avatar").addText(avatar);
	
		String XmlMsg = doc.asXML();		
		// the message carries the plain password, so only its type is logged
		LogWriterProvider.getLogWriter().i(LogTag, "send xml msg:"+ "RegisterUser");
		
		return sendXmlMessage( XmlMsg );
	
	}

	// <Message><MessageType extra="MsgWithoutLogin">PreLogin</MessageType><MessageID>00001000-00001000</MessageID><Body><SessionID>10001000-10000100</SessionID><OtherInfo></OtherInfo></Body></Message>
	@Override
	public int PreLogin(IMessage params) 
	{
		String useraccount = params.getString("UserAccount");
		String password = params.getString("PassWord");
		
		if ( useraccount.length() == 0 || password.length() ==0 )
		{
			LogWriterProvider.getLogWriter().e(LogTag, "PreLogin::useraccount or password is null");
			return 1;
		}
		
		ShareData.getInstance().setUserAccount(useraccount);
		ShareData.getInstance().setPassWord(password);
		// The session ID is saved before sending so that EncryptLoginResponseHandler can match the
		// server's reply against it.
		String sessionid = String.format("%08X-%08X", rand.nextInt(),rand.nextInt());
		ShareData.getInstance().setSessionID(sessionid);
		
		
		Document doc = DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element root = doc.getRootElement();		
		root.addElement(MsgField.MessageType.s()).addAttribute("extra", "MsgWithoutLogin").addText("PreLogin");
		root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(),rand.nextInt()));
		
		Element body = root.addElement(MsgField.Body.s());
		body.addElement("SessionID").addText(sessionid);
		body.addElement("OtherInfo").addText("");
	
		String XmlMsg = doc.asXML();		
		LogWriterProvider.getLogWriter().i(LogTag, "send xml msg:"+ XmlMsg);
		
		return sendXmlMessage( XmlMsg );

	}

	
	@Override
	public int EncryptLogin(IMessage params) 
	{
		String logintimestamp = params.getString("LoginTimestamp");
		if ( logintimestamp.length() == 0 )
		{
			LogWriterProvider.getLogWriter().e(LogTag, "EncryptLogin:: login timestamp is null");
			return 1;
		}
				
		// Computes MD5(MD5(timestamp) + password) with the stored password, so this request
		// carries that digest and not the password. PreLogin must have stored the password and
		// session ID first.
		String encryptdata = EncryptDecryptUtils.MD5(EncryptDecryptUtils.MD5(logintimestamp) + ShareData.getInstance().getPassWord());
		
		
		
		Document doc = DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element root = doc.getRootElement();		
		root.addElement(MsgField.MessageType.s()).addAttribute("extra", "MsgWithoutLogin").addText("EncryptLogin");
		root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(),rand.nextInt()));
		
		Element body = root.addElement(MsgField.Body.s());
		body.addElement(GeneralField.SessionID.s()).addText(ShareData.getInstance().getSessionID());
		body.addElement("Account").addText(ShareData.getInstance().getUserAccount());
		body.addElement("OnlineState").addText("1");
		body.addElement("EncryptData").addText(encryptdata);
		body.addElement("OtherInfo").addText("");
	
		String XmlMsg = doc.asXML();		
		LogWriterProvider.getLogWriter().i(LogTag, "send xml msg:"+ XmlMsg);
		
		return sendXmlMessage( XmlMsg );
	
}


	@Override
	public String EncryptAlgorithm(String params) 
	{
		// Uses the same EncryptDecryptUtils.MD5 helper as the login digest.
		return EncryptDecryptUtils.MD5(params);
	}

	
	@Override
	public int GetOfflineMessage(IMessage params) 
	{
		
		Document doc = DocumentHelper.createDocument();
		doc.addElement(MsgField.MessageRoot.s());
		Element root = doc.getRootElement();		
		root.addElement(MsgField.MessageType.s()).addText("GetOfflineMessage");
		root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(),rand.nextInt()));
		// Sent from the current user ID to user 0, as in LogOut.
		root.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		root.addElement(MsgField.ToUser.s()).addText("0");		
				
		String XmlMsg = doc.asXML();		
		LogWriterProvider.getLogWriter().i(LogTag, "send xml msg:"+ XmlMsg);
		
		return sendXmlMessage( XmlMsg );
	}


	@Override
	public int ReLogin() {
		// Re-login depends on values persisted in MyProperties, and EncryptLoginResponseHandler
		// stores UserID there.
		String userid=MyProperties.Instance().get("UserID");
		String identity=MyProperties.Instance().get("Identity");
		String ip=MyProperties.Instance().get("LoginIP");
		String port=MyProperties.Instance().get("LoginPort");
		// If any value is empty, no request is sent and a local ReLoginResponse with a non-OK
		// Result is pushed instead. The method returns 0 either way, so the outcome arrives only
		// through a response.
		if(userid.isEmpty() || identity.isEmpty() || ip.isEmpty() || port.isEmpty())
		{
			IMessage msg=mp.createMessage("ReLoginResponse");
			msg.setString("Body", "<Body><Result>Login info shoted...</Result></Body>");
			pusher.PushMsg(msg);
		}else
		{
			Document doc = DocumentHelper.createDocument();		
			doc.addElement("Message");
			Element root = doc.getRootElement();
			root.addElement("MessageID").addText(String.format("%08X-%08X", rand.nextInt(),rand.nextInt()));
			root.addElement("MessageType").setText("ReLogin");
			
			Element body = root.addElement("Body");
			body.addElement("UserID").addText(userid);
			// The send result is discarded, unlike in the other requests.
			sendXmlMessage(doc.asXML());
		}
		return 0;
	}


	@Override
	public int GetLoginState() 
	{
		// Answered locally from ShareData without a server request: Status 0 with no user ID, or 1
		// together with the UserID.
		IMessage msg = mp.createMessage("LoginStatusResponse");
		String userid = ShareData.getInstance().getUserID();
		if ( userid == null || userid.length() == 0 )
			msg.setString("Status", "0");
		else
		{
			msg.setString("Status", "1");
			msg.setString("UserID", userid);
		}
		pusher.PushMsg(msg);
		return 0;
	}
}
