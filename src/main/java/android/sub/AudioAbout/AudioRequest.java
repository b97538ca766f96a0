package android.sub.AudioAbout;

import android.sub.Interface.Interfaces;
import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Audio call signalling. Every request goes to ToUser with GroupType at the top level and the
 * SessionID in its Body, and returns 1 without sending when ToUser or SessionID is empty. The
 * builders are shared with VideoRequest.
 */
public class AudioRequest implements Interfaces.IAudioRequest {
	private final static String TAG = "AudioAbout";
	/**
	 * One provider and one Random serve every request, including the static builders that
	 * VideoRequest uses.
	 */
	private static MessageProvider mp = new MessageProvider();
	private static Random rand = new Random();

	@Override
	public int AudioMessageACK(IMessage msg) {
		// createACK gives null when ConfirmID is empty, and send turns that into 1.
		return send(createACK("AudioMessageACK", msg));
	}

	@Override
	public int InviteAudioRequest(IMessage msg) {
		Element body = createRequest("InviteAudio", msg);
		if (body == null)
			return 1;
		// The invite is stored only once createRequest has succeeded, and before it is sent. A
		// repeated SessionID replaces the earlier message.
		ShareData.getInstance().getASessionMap().put(msg.getString(GeneralField.SessionID.s()), msg);
		return send(body.getDocument());
	}

	@Override
	public int CancelInviteAudioRequest(IMessage msg) {
		return sendAndForget("CancelInviteAudio", msg);
	}

	@Override
	public int AcceptAudioRequest(IMessage msg) {
		Element body = createRequest("AcceptAudio", msg);
		return body == null ? 1 : send(body.getDocument());
	}

	@Override
	public int RefuseAudioRequest(IMessage msg) {
		return sendAndForget("RefuseAudio", msg);
	}

	@Override
	public int CloseAudioRequest(IMessage msg) {
		// When the request could not be built, 1 is returned and local media is left running.
		if (sendAndForget("CloseAudio", msg) == 1)
			return 1;
		// Stops both the listener on ListenAPort and the delivery of AudioSSRC.
		CloseMedia(ShareData.getInstance().getListenAPort(), ShareData.getInstance().getAudioSSRC());
		return 0;
	}

	@Override
	public int OpenRemoteAudioDeviceRequest(IMessage msg) {
		Element body = createOpenRequest("OpenRemoteAudioDevice", msg);
		return body == null ? 1 : send(body.getDocument());
	}

	@Override
	public int OpenRemoteAudioDeviceResultRequest(IMessage msg) {
		ShareData sd = ShareData.getInstance();
		Element body = createResultRequest("OpenRemoteAudioDeviceResult", msg, sd.getAudioSSRC());
		if (body == null)
			return 1;
		// body is not null here, so send always returns 0.
		send(body.getDocument());
		// the accepted device starts relaying what the local engine sends to the listen port
		if (body.elementText(GeneralField.Result.s()).equals("OK"))
			AddSSRC(sd.getListenAPort(), sd.getAudioSSRC(), sd.getMPAIP(), sd.getMPAPort());
		return 0;
	}

	@Override
	public int CloseRemoteAudioDeviceRequest(IMessage msg) {
		Element body = createRequest("CloseRemoteAudioDevice", msg);
		if (body == null)
			return 1;
		send(body.getDocument());
		// The empty port skips RemoveSSRC. Only the delivery of AudioSSRC stops; the listener on
		// ListenAPort keeps running.
		CloseMedia("", ShareData.getInstance().getAudioSSRC());
		return 0;
	}

	/**
	 * Sends the request and drops the session from ASessionMap.
	 */
	private int sendAndForget(String type, IMessage msg) {
		Element body = createRequest(type, msg);
		if (body == null)
			return 1;
		// The session is dropped before the push.
		ShareData.getInstance().getASessionMap().remove(msg.getString(GeneralField.SessionID.s()));
		return send(body.getDocument());
	}

	/**
	 * Builds Message{MessageType, MessageID, FromUser, ToUser, GroupType, Body{SessionID}} and
	 * returns its Body, or null when ToUser or SessionID is empty.
	 */
	public static Element createRequest(String type, IMessage msg) {
		String touser = msg.getString(MsgField.ToUser.s());
		String sessionid = msg.getString(GeneralField.SessionID.s());
		// Nothing is built without both values, and every caller maps the null to 1.
		if (touser.length() == 0 || sessionid.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, type + "Request::touser or sessionid is null");
			return null;
		}
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement(MsgField.MessageRoot.s());
		root.addElement(MsgField.MessageType.s()).addText(type);
		// Two random ints, each as 8 upper-case hex digits. For example, 31 and -2 give
		// 0000001F-FFFFFFFE. Negative ints print in two's complement, so the ID is always 17
		// characters.
		root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(), rand.nextInt()));
		root.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		root.addElement(MsgField.ToUser.s()).addText(touser);
		// GroupType is copied as given, even when it is empty.
		root.addElement(MsgField.GroupType.s()).addText(msg.getString(MsgField.GroupType.s()));
		Element body = root.addElement(MsgField.Body.s());
		body.addElement(GeneralField.SessionID.s()).addText(sessionid);
		return body;
	}

	/**
	 * Asks the peer to open its device: the Body carries the SSRC that the peer's media will use
	 * (the caller's 8-character SSRC, else a new one) and this client's public media address, to
	 * which the relay sends that SSRC.
	 */
	public static Element createOpenRequest(String type, IMessage msg) {
		Element body = createRequest(type, msg);
		if (body == null)
			return null;
		String ssrc = msg.getString(GeneralField.SSRC.s());
		// Only the length is checked. "1A2B" is replaced by a random value, while any 8-character
		// string is kept.
		if (ssrc.length() != 8)
			ssrc = String.format("%08X", rand.nextInt());
		body.addElement(GeneralField.SSRC.s()).addText(ssrc);
		body.addElement("PublicIP").addText(ShareData.getInstance().getPublicIP());
		body.addElement("PublicPort").addText(ShareData.getInstance().getPublicPort());
		return body;
	}

	/**
	 * Answers an open request with the SSRC it gave; OpenResult "Accept" is sent as Result "OK",
	 * the only value the requester takes as success.
	 */
	public static Element createResultRequest(String type, IMessage msg, String ssrc) {
		Element body = createRequest(type, msg);
		if (body == null)
			return null;
		String result = msg.getString(GeneralField.OpenResult.s());
		// The match ignores case, so "accept" also becomes "OK". Any other value, such as
		// "Refuse", goes out unchanged and the requester treats it as a failure.
		if (result.compareToIgnoreCase("Accept") == 0)
			result = "OK";
		// The SSRC comes from the caller's argument, not from msg.
		body.addElement(GeneralField.SSRC.s()).addText(ssrc);
		body.addElement(GeneralField.Result.s()).addText(result);
		return body;
	}

	/**
	 * Builds the ACK: MessageType, FromUser, MessageID and ConformID at the root, with no ToUser
	 * and no Body. Null when ConformID is empty.
	 */
	public static Document createACK(String type, IMessage msg) {
		String confirmid = msg.getString(GeneralField.ConfirmID.s());
		if (confirmid.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, type + "::confirmid is null");
			return null;
		}
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement(MsgField.MessageRoot.s());
		root.addElement(MsgField.MessageType.s()).addText(type);
		root.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
		root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(), rand.nextInt()));
		root.addElement(GeneralField.ConfirmID.s()).addText(confirmid);
		return doc;
	}

	/**
	 * Pushes the document as SendXmlMessage; 1 when there is none.
	 */
	public static int send(Document doc) {
		if (doc == null)
			return 1;
		IMessage sendmsg = mp.createMessage("SendXmlMessage");
		sendmsg.setString("XmlMessage", doc.asXML());
		// 0 means only that the message was pushed. It says nothing about delivery or an answer.
		pusher().PushMsg(sendmsg);
		return 0;
	}

	/**
	 * Starts relaying what the local engine sends to port through MPClient.
	 */
	public static void AddSSRC(String port, String ssrc, String mpip, String mpport) {
		IMessage addssrcmsg = mp.createMessage("AddSSRC");
		addssrcmsg.setString("Port", port);
		addssrcmsg.setString(GeneralField.SSRC.s(), ssrc);
		addssrcmsg.setString("MPIP", mpip);
		addssrcmsg.setString("MPPort", mpport);
		pusher().PushMsg(addssrcmsg);
	}

	/**
	 * Stops the listener on port (RemoveSSRC) and the delivery of ssrc (RemoveRecvPair); an empty
	 * value skips its step.
	 */
	public static void CloseMedia(String port, String ssrc) {
		if (port.length() > 0) {
			IMessage removessrcmsg = mp.createMessage("RemoveSSRC");
			removessrcmsg.setString("Port", port);
			pusher().PushMsg(removessrcmsg);
		}
		if (ssrc.length() > 0) {
			IMessage removemsg = mp.createMessage("RemoveRecvPair");
			removemsg.setString(GeneralField.SSRC.s(), ssrc);
			pusher().PushMsg(removemsg);
		}
	}

	/**
	 * Video requests also push through this pusher, because VideoRequest calls these static
	 * methods.
	 */
	private static IPusher pusher() {
		return AudioInstanceHolder.getInstance().getPusher();
	}
}
