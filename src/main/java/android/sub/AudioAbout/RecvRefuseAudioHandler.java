/*
 * A peer's RefuseAudio is reported to the app, ACKed, and its session dropped from ASessionMap.
 */
package android.sub.AudioAbout;

import solvenex.interfaces.IMessage;

public class RecvRefuseAudioHandler extends RecvAudioSignalHandler {

	@Override
	protected void Notify(IMessage msg) {
		AudioInstanceHolder.getInstance().getAudioResponse().RecvRefuseAudioMsg(msg);
	}

	@Override
	public String getFlag() {
		return "RefuseAudio";
	}
}
