/*
 * Single process-wide registry for the chat module: its constructor registers six handlers by
 * flag, and getHandlers exposes that map through the MHandler interface. It also holds the
 * IChatResponse and IPusher that the handlers fetch through getInstance, so both setters must run
 * before any handler fires.
 */
package android.sub.ChatModule;

import android.sub.Interface.Interfaces.IChatResponse;
import android.sub.PrivateInterface.HHandler;
import android.sub.PrivateInterface.MHandler;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;

import java.util.HashMap;
import java.util.Map;

public class ChatResponseHolder implements MHandler {
	public static ChatResponseHolder getInstance(){
		return instance;
	}
	private ChatResponseHolder(){
		inite();
	}
	/**
	 * Each handler is keyed by its own getFlag value. The six flags differ, so none replaces
	 * another; a handler added with an existing flag would replace the earlier one.
	 */
	private void inite()
	{
		HHandler handler = null;
		handler = new OnRecvChatMessageHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new OnSendMsgResponseHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new OnSendBinaryFileHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new OnRecvBinaryFileHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new ChatFileNoticeHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new ChatFileNoticeResponseHandler();
		handlermap.put(handler.getFlag(), handler);
		
	}
	
	
	private static final String LogTag = "ZALTALIX";
	private static ChatResponseHolder instance = new ChatResponseHolder();
	private Map<String,IHandler> handlermap = new HashMap<String,IHandler>();
	@Override
	public Map<String, IHandler> getHandlers() {
		LogWriterProvider.getLogWriter().i(LogTag, "in ChatResponseHolder::getHandlers the map size is: "+handlermap.size());		
		return handlermap;
	}
	
	private IChatResponse chatResponse;
	
	public void setChatResponse(IChatResponse response){
		this.chatResponse= response;
	}
	public IChatResponse getChatResponse(){
		return  this.chatResponse;
	}
	
	private IPusher pusher;
	@Override
	public IPusher getPusher() {
		return pusher;
	}

	@Override
	public void setPusher(IPusher pusher) {
		this.pusher = pusher;
	}

}
