/*
 * Handles CloseRemoteAudioDevice by reading SessionID from the Body XML, telling the app, dropping
 * the session from ASessionMap and pushing RemoveSSRC for ListenAPort. Unlike the signalling
 * handlers, it sends no ACK.
 */
package android.sub.AudioAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import org.dom4j.DocumentHelper;

/**
 * The peer closes the audio device it had opened here: the session ends and the listener on
 * ListenAPort stops.
 */
public class RecvCloseRemoteAudioDeviceHandler implements HHandler {
	private static final String TAG = "AudioAbout";

	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(MsgField.Body.s());
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "RecvCloseRemoteAudioDevice::body is null");
			return false;
		}
		try {
			// dom4j's elementText returns null when the Body has no SessionID element, so the
			// length check then throws, and the catch logs and returns false.
			String sessionid = DocumentHelper.parseText(body).getRootElement().elementText(GeneralField.SessionID.s());
			if (sessionid.length() == 0) {
				LogWriterProvider.getLogWriter().e(TAG, "RecvCloseRemoteAudioDevice::sessionid is null");
				return false;
			}
			msg.setString(GeneralField.SessionID.s(), sessionid);
			AudioInstanceHolder.getInstance().getAudioResponse().RecvCloseRemoteAudioDeviceMsg(msg);
			// The app is told and the session removed before the port check, so an empty
			// ListenAPort returns false only after both steps have happened.
			ShareData.getInstance().getASessionMap().remove(sessionid);

			String listenport = ShareData.getInstance().getListenAPort();
			if (listenport.length() == 0) {
				LogWriterProvider.getLogWriter().e(TAG, "RecvCloseRemoteAudioDevice::listen port is null and send RemoveSSRC msg to mpclient failed");
				return false;
			}
			// The empty ssrc makes CloseMedia skip RemoveRecvPair, so only the listener stops and
			// delivery of AudioSSRC is left untouched.
			AudioRequest.CloseMedia(listenport, "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "RecvCloseRemoteAudioDevice::exception in parse body :" + body);
		}
		return false;
	}

	@Override
	public String getFlag() {
		return "CloseRemoteAudioDevice";
	}
}
