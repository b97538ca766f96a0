package android.sub.AudioAbout;

import android.sub.ShareData;

import solvenex.interfaces.IMessage;

public class RecvCancelInviteAudioHandler extends RecvAudioSignalHandler {

	@Override
	protected void Notify(IMessage msg) {
		AudioInstanceHolder.getInstance().getAudioResponse().RecvCancelInviteAudioMsg(msg);
	}

	@Override
	protected boolean HandleSession(IMessage msg, String sessionid) {
		ShareData.getInstance().getASessionMap().remove(sessionid);
		return true;
	}

	@Override
	public String getFlag() {
		return "CancelInviteAudio";
	}
}
