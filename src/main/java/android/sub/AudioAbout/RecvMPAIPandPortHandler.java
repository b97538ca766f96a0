/*
 * Copies the MPAIP and MPAPort fields of an MPAIPPORT message into ShareData.
 */
package android.sub.AudioAbout;

import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

/**
 * MPClient's audio media server address, which AddSSRC relays to.
 */
public class RecvMPAIPandPortHandler implements HHandler {
	private static final String TAG = "AudioAbout";

	@Override
	public boolean HandleMsg(IMessage msg) {
		String mpaip = msg.getString("MPAIP");
		String mpaport = msg.getString("MPAPort");
		// Both values must be non-empty. Otherwise neither is stored, false is returned, and the
		// previous address stays in ShareData.
		if (mpaip.length() == 0 || mpaport.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "RecvMPAIPandPort::mpaip or mpaport is null");
			return false;
		}
		ShareData.getInstance().setMPAIP(mpaip);
		ShareData.getInstance().setMPAPort(mpaport);
		return true;
	}

	@Override
	public String getFlag() {
		return "MPAIPPORT";
	}
}
