/*
 * Keeps one shared object that maps message flags to the audio handlers it creates, and stores the
 * pusher and the audio request and response objects for other code to read and replace. The
 * constructor makes the map, then registers each handler under the string its getFlag returns.
 * pusher and audioResponse stay null until their setters are called, while audioRequest starts as
 * an AudioRequest.
 */
package android.sub.AudioAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;

import java.util.HashMap;
import java.util.Map;

public class AudioInstanceHolder implements PrivateInterface.MHandler{
	Map<String,IHandler> handlerMap = null;
	/**
	 * Created once during class initialization, so getInstance returns this same object on every
	 * call.
	 */
	private static AudioInstanceHolder instance = new AudioInstanceHolder();
	private AudioInstanceHolder(){
		handlerMap = new HashMap<String,IHandler>();
		// init writes into handlerMap, so the map must exist first; field initializers such as
		// audioRequest = null have already run by now, so the value init assigns is kept.
		init();
	};
	public static AudioInstanceHolder getInstance(){return instance;}
	
	@Override
	public Map<String, IHandler> getHandlers() {
		return handlerMap;
	}
	IPusher pusher = null;
	@Override
	public IPusher getPusher() {return pusher;}
	@Override
	public void setPusher(IPusher pusher) {this.pusher=pusher;}
	
	private Interfaces.IAudioRequest audioRequest = null;
	public Interfaces.IAudioRequest getAudioRequest(){return audioRequest;}
	public void setAudioRequest(Interfaces.IAudioRequest request){audioRequest = request;}
	private Interfaces.IAudioResponse audioResponse = null;
	public Interfaces.IAudioResponse getAudioResponse(){return audioResponse;}
	public void setAudioResponse(Interfaces.IAudioResponse response){audioResponse = response;}
	private void init(){
		audioRequest = new AudioRequest();
		PrivateInterface.HHandler handler = null;
		
		handler = new RecvInviteAudioHandler();
		// A handler whose flag repeats an earlier one replaces that entry in the map.
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new AudioMessageErrorHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvCancelInviteAudioHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvAcceptAudioHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvRefuseAudioHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvPublicIPandPortHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvOpenRemoteAudioDeviceHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvOpenRemoteAudioDeviceResultHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvCloseRemoteAudioDeviceHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvMPAIPandPortHandler();
		handlerMap.put(handler.getFlag(), handler);
		
		handler = new RecvCloseAudioHandler();
		handlerMap.put(handler.getFlag(), handler);
	}
}
