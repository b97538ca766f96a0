/*
 * Copies the MPVIP and MPVPort fields of the message into ShareData, rejecting the message if
 * either is empty.
 */
package android.sub.VideoAbout;

import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

public class RecvMPVIPandPortHandler implements HHandler
{
private static final String TAG = "VideoAbout";

@Override
public boolean HandleMsg(IMessage msg)
{
	String mpvip=msg.getString("MPVIP");
	String mpvport=msg.getString("MPVPort");
	// Neither value is stored unless both are non-empty, so this handler never leaves ShareData
	// with one updated and the other stale.
	if ((mpvip.length() == 0) || (mpvport.length()== 0)  )
	{
		LogWriterProvider.getLogWriter().e(TAG, "RecvMPVIPandPort::mpvip or mpvport is null");
		return false;
	}
	
	ShareData.getInstance().setMPVIP(mpvip);
	ShareData.getInstance().setMPVPort(mpvport);
	
	return true;
}

@Override
public String getFlag()
{
	return "MPVIPPORT";
}

}
