package android.sub.FileAbout;

import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import org.dom4j.DocumentHelper;

/**
 * The inviter cancelled its file invite: the received invite is dropped, so it can no longer be
 * accepted, and the app is told with FromUser and FileID.
 */
public class FileInviteCanselHandler implements PrivateInterface.HHandler {

	private static final String LogTag = "FileAbout";

	@Override
	public boolean HandleMsg(IMessage Msg) {

		String body = Msg.getString("Body");

		try {
			// When the Body does not parse, the failure is logged at info level and false is
			// returned, with no removal and no callback.
			Msg.setString("FileID", DocumentHelper.parseText(body).getRootElement().elementText("FileID"));
		} catch (Exception ex) {
			LogWriterProvider.getLogWriter().i(LogTag, "In FileInviteCansel ParseText Body exception, the body is: " + body);
			return false;
		}

		// The invite is removed before the app is told, so the callback can no longer accept it.
		FileMaps.getInstance().removeRecvFile(Msg.getString("FileID"));
		FileResponseHolder.getInstance().getFileResponse().OnFileInviteCansel(Msg);
		return true;
	}

	@Override
	public String getFlag() {
		return "FileInviteCansel";
	}
}
