/*
 * Copies the PublicIP and PublicPort fields of a PublicIPandPort message into ShareData.
 */
package android.sub.AudioAbout;

import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

/**
 * The address the media relay sees for this client, sent with each OpenRemote*Device request.
 */
public class RecvPublicIPandPortHandler implements HHandler {
	private static final String TAG = "AudioAbout";

	@Override
	public boolean HandleMsg(IMessage msg) {
		String publicip = msg.getString("PublicIP");
		String publicport = msg.getString("PublicPort");
		// Both values must be non-empty, or nothing is stored and false is returned. Until then,
		// open requests carry whatever ShareData held before.
		if (publicip.length() == 0 || publicport.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "RecvPublicIPandPort::publicip or publicport is null");
			return false;
		}
		ShareData.getInstance().setPublicIp(publicip);
		ShareData.getInstance().setPublicPort(publicport);
		return true;
	}

	@Override
	public String getFlag() {
		return "PublicIPandPort";
	}
}
