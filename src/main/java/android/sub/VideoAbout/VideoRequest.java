/*
 * Sends video call signalling through AudioRequest's static builders and send, so every request
 * returns 1 when ToUser or SessionID is empty and 0 otherwise. InviteVideo also returns 1 when
 * AudioID is empty. VSessionMap tracks video sessions: InviteVideo adds one; cancel, refuse and
 * close remove it. CloseVideo reads the entry first to decide whether the audio leg's media also
 * stops. Media steps use ListenVPort, VideoSSRC and the MPVIP and MPVPort address held in
 * ShareData.
 */
package android.sub.VideoAbout;

import android.sub.AudioAbout.AudioRequest;
import android.sub.Interface.Interfaces;
import android.sub.Interface.Interfaces.GeneralField;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import org.dom4j.Element;

/**
 * Video call signalling, built like the audio requests (see AudioRequest). A video session keeps
 * its audio leg's SessionID in VSessionMap under "AudioSessionID".
 */
public class VideoRequest implements Interfaces.IVideoRequest {
	private final static String TAG = "VideoAbout";
	private MessageProvider mp = new MessageProvider();

	@Override
	public int VideoMessageACK(IMessage msg) {
		return AudioRequest.send(AudioRequest.createACK("VideoMessageACK", msg));
	}

	@Override
	public int InviteVideoRequest(IMessage msg) {
		// AudioID is checked first, so a missing one returns 1 before createRequest looks at
		// ToUser or SessionID.
		String audioid = msg.getString(GeneralField.AudioID.s());
		if (audioid.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "InviteVideoRequest::audioid is null");
			return 1;
		}
		Element body = AudioRequest.createRequest("InviteVideo", msg);
		if (body == null)
			return 1;
		// AudioID goes into the Body after SessionID. The session entry keeps it under
		// AudioSessionID, which CloseVideoRequest checks.
		body.addElement(GeneralField.AudioID.s()).addText(audioid);
		IMessage vsession = mp.createMessage();
		vsession.setString("AudioSessionID", audioid);
		// The entry is stored under the caller's SessionID before the request is pushed.
		ShareData.getInstance().getVSessionMap().put(msg.getString(GeneralField.SessionID.s()), vsession);
		return AudioRequest.send(body.getDocument());
	}

	@Override
	public int CancelInviteVideoRequest(IMessage msg) {
		return sendAndForget("CancelInviteVideo", msg);
	}

	@Override
	public int AcceptVideoRequest(IMessage msg) {
		// Accepting changes neither session map here.
		Element body = AudioRequest.createRequest("AcceptVideo", msg);
		return body == null ? 1 : AudioRequest.send(body.getDocument());
	}

	@Override
	public int RefuseVideoRequest(IMessage msg) {
		return sendAndForget("RefuseVideo", msg);
	}

	/**
	 * Closes both legs here, as RecvCloseVideoHandler does on the peer.
	 */
	@Override
	public int CloseVideoRequest(IMessage msg) {
		// This read must come before sendAndForget, which removes the entry. Read afterwards, the
		// entry would be gone and the audio leg's media would never be closed.
		IMessage vsession = ShareData.getInstance().getVSessionMap().get(msg.getString(GeneralField.SessionID.s()));
		if (sendAndForget("CloseVideo", msg) == 1)
			return 1;
		ShareData sd = ShareData.getInstance();
		// The audio leg's media stops only when this side holds an entry with a non-empty
		// AudioSessionID, as after its own InviteVideoRequest. Video media always stops.
		if (vsession != null && vsession.getString("AudioSessionID").length() > 0)
			AudioRequest.CloseMedia(sd.getListenAPort(), sd.getAudioSSRC());
		AudioRequest.CloseMedia(sd.getListenVPort(), sd.getVideoSSRC());
		return 0;
	}

	@Override
	public int OpenRemoteVideoDeviceRequest(IMessage msg) {
		Element body = AudioRequest.createOpenRequest("OpenRemoteVideoDevice", msg);
		return body == null ? 1 : AudioRequest.send(body.getDocument());
	}

	@Override
	public int OpenRemoteVideoDeviceResultRequest(IMessage msg) {
		ShareData sd = ShareData.getInstance();
		Element body = AudioRequest.createResultRequest("OpenRemoteVideoDeviceResult", msg, sd.getVideoSSRC());
		if (body == null)
			return 1;
		AudioRequest.send(body.getDocument());
		// Only Result OK, which includes an OpenResult of Accept in any case, starts relaying
		// ListenVPort to MPVIP and MPVPort with VideoSSRC.
		if (body.elementText(GeneralField.Result.s()).equals("OK"))
			AudioRequest.AddSSRC(sd.getListenVPort(), sd.getVideoSSRC(), sd.getMPVIP(), sd.getMPVPort());
		return 0;
	}

	@Override
	public int CloseRemoteVideoDeviceRequest(IMessage msg) {
		Element body = AudioRequest.createRequest("CloseRemoteVideoDevice", msg);
		if (body == null)
			return 1;
		AudioRequest.send(body.getDocument());
		// The empty port makes CloseMedia skip RemoveSSRC, so only the receive pair for VideoSSRC
		// is removed and ListenVPort keeps its listener.
		AudioRequest.CloseMedia("", ShareData.getInstance().getVideoSSRC());
		return 0;
	}

	@Override
	public int SwitchVideoToAudioRequest(IMessage msg) {
		// The switch sends only the SessionID in its Body and changes no map or media here.
		Element body = AudioRequest.createRequest("SwitchVideoToAudio", msg);
		return body == null ? 1 : AudioRequest.send(body.getDocument());
	}

	/**
	 * Sends the request and drops the session from VSessionMap.
	 */
	private int sendAndForget(String type, IMessage msg) {
		// The entry is removed only after the request has been built, so an empty ToUser or
		// SessionID returns 1 and leaves VSessionMap unchanged.
		Element body = AudioRequest.createRequest(type, msg);
		if (body == null)
			return 1;
		ShareData.getInstance().getVSessionMap().remove(msg.getString(GeneralField.SessionID.s()));
		return AudioRequest.send(body.getDocument());
	}
}
