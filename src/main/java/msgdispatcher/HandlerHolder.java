/*
 * Keeps one process-wide registry from message-type keys to handlers; the dispatcher fills it
 * during initialization, and its worker thread looks up each message's type in it.
 */
package msgdispatcher;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.LogWriterProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HandlerHolder {
	private static final String LogTag = "ZALTALIX";
	
	private static HandlerHolder instance = new HandlerHolder();
	public static HandlerHolder getInstance(){
		return instance;
	}
	
	private HandlerHolder(){};
	
	/**
	 * Registration and lookup run on different threads, so the map is a synchronized one.
	 */
	private Map< String, IHandler > handlermap = Collections.synchronizedMap(new HashMap< String, IHandler >());
	
	/**
	 * Logs every attempt, then returns false for a key already present, so the first handler
	 * registered for a key stays in place.
	 */
	public boolean registHandler( String key, IHandler value ){
		LogWriterProvider.getLogWriter().i(LogTag, "regist handler: " + key);
		if( handlermap.containsKey(key) ){
			return false;
		}
		handlermap.put(key, value);
		return true;
	}
	
	public boolean unregistHandler( String key ){
		if( handlermap.containsKey(key) ){
			handlermap.remove(key);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null when no handler is registered for the key, which the dispatcher treats as a
	 * message to drop.
	 */
	public IHandler getHandler( String key ){
		if( handlermap.containsKey(key) ){
			return handlermap.get(key);
		}
		return null;
	}
}
