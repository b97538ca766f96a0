/*
 * Holds the video module as a single eagerly created instance. It keeps a flag-to-handler map and
 * the current pusher, plus the request and response objects that the handlers call back into. The
 * static field builds the instance when the class is first loaded. The constructor creates the map
 * and registers each handler, and installs a VideoRequest as the default request. The pusher and
 * response stay null until their setters run, and handlers look them up through getInstance() each
 * time a message arrives.
 */
package android.sub.VideoAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;

import java.util.HashMap;
import java.util.Map;

public class VideoInstanceHolder implements PrivateInterface.MHandler {

    /**
     * Keys are handler flags; a second handler with the same flag would replace the first.
     */
    Map<String, IHandler> handlerMap = null;
    private VideoInstanceHolder() {
    // The explicit null initializers of the instance fields run before this constructor body, so
    // the request that init() assigns is not overwritten.
    handlerMap = new HashMap<String, IHandler>();
        init();
    }
    private static VideoInstanceHolder instance = new VideoInstanceHolder();
    public static VideoInstanceHolder getInstance() {
        return instance;
    }
    @Override
    public Map<String, IHandler> getHandlers() {
        // Returns the field itself, so callers see and can change the registered handlers.
        return handlerMap;
    }
    private  IPusher pusher = null;
    @Override
    public IPusher getPusher() {
        return pusher;
    }
    @Override
    public void setPusher(IPusher pusher) {
            this.pusher = pusher;
    }
    private Interfaces.IVideoRequest videoRequest = null;
    public Interfaces.IVideoRequest getVideoRequest() {
    	return videoRequest;
    }
    /**
     * Replaces the default VideoRequest that init() installed.
     */
    public void setVideoRequest(Interfaces.IVideoRequest videorequest) {
    	this.videoRequest = videorequest;
    }
    private Interfaces.IVideoResponse videoResponse = null;
    public Interfaces.IVideoResponse getVideoResponse() {
    	return videoResponse;
    }
    /**
     * Until this is called, getVideoResponse returns null and handlers that use it fail inside
     * their catch blocks.
     */
    public void setVideoResponse(Interfaces.IVideoResponse videoresponse) {
    	this.videoResponse = videoresponse;
    }

    // Registers every video message handler under its flag
    private void init() {
    	videoRequest = new VideoRequest();
        PrivateInterface.HHandler handler = null;
        handler = new VideoMessageErrorHandler();
        // Each handler is stored under the string from its own getFlag().
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvInviteVideoHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvCancelInviteVideoHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvAcceptVideoHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvRefuseVideoHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvCloseVideoHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvOpenRemoteVideoDeviceHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvOpenRemoteVideoDeviceResultHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvCloseRemoteVideoDeviceHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvMPVIPandPortHandler();
        handlerMap.put(handler.getFlag(), handler);
        handler = new RecvSwitchVideoToAudioHandler();
        handlerMap.put(handler.getFlag(), handler);
    }
}
