/*
 * Singleton routing table for the login module, mapping each handler's getFlag name to that
 * handler. It also keeps the ILoginResponse callback and the pusher shared with the module's other
 * code. The instance is built eagerly, so all eight handlers exist once the class loads.
 * setLoginResponse must be called before any handler runs, because each handler passes its result
 * to getLoginResponse().
 */
package android.sub.LoginModule;

import android.sub.Interface.Interfaces.ILoginResponse;
import android.sub.PrivateInterface.HHandler;
import android.sub.PrivateInterface.MHandler;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;

import java.util.HashMap;
import java.util.Map;

public class LoginResponseHolder implements MHandler {

	private static LoginResponseHolder instance = new LoginResponseHolder();

	public static LoginResponseHolder getInstance() {
		return instance;
	}

	private LoginResponseHolder() {
		inite();
	}

	private void inite() {
		HHandler handler = null;

		handler= new LoginResponseHandler();	
		// Keys come from getFlag, so two handlers with the same flag would leave only the later
		// one in the map.
		handlermap.put(handler.getFlag(), handler);
		
		handler= new LogoutResponseHandler();	
		handlermap.put(handler.getFlag(), handler);
		
		handler = new KickMessageHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new RegisterResponseHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new PreLoginResponseHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new EncryptLoginResponseHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new ReLoginResponseHandler();
		handlermap.put(handler.getFlag(), handler);
		
		handler = new LoginStatusResponseHandler();
		handlermap.put(handler.getFlag(), handler);
	}

	/**
	 * Field initializers run before the constructor body, so this map already exists when inite
	 * fills it, even though it is declared afterwards.
	 */
	private Map<String, IHandler> handlermap = new HashMap<String, IHandler>();

	@Override
	public Map<String, IHandler> getHandlers() {
		// Returns the live map, not a copy.
		return handlermap;
	}

	private ILoginResponse loginResponse;
	public void setLoginResponse(ILoginResponse response)
	{
		loginResponse=response;
	}
	public ILoginResponse getLoginResponse()
	{ return loginResponse; }
	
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
