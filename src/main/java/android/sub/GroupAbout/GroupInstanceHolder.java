/*
 * Keeps one process-wide object for the group module, created when the class loads. It maps each
 * message handler's flag to that handler so that getHandlers can route an incoming message. It
 * also holds the pusher and the request and response objects, which the handlers reach back
 * through GetInstance to call the callback and send acknowledgements.
 */
package android.sub.GroupAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;

import java.util.HashMap;
import java.util.Map;

/** 
 * <p>描述：			该类是全局唯一类对象，专用于群操作.<p> 
 * <p>功能：			群操作类的单一实例，让其它模块可以获得群提供的接口<p> 
 */

public class GroupInstanceHolder implements PrivateInterface.MHandler {

	/**
	 * Key is the string from each handler's getFlag and the value is the handler that receives
	 * messages carrying that flag.
	 */
	Map<String,IHandler> handlerMap = null;
	//Instance for Class GroupInstanceHolder-----------------------------------
	private static GroupInstanceHolder instance = new GroupInstanceHolder();
	/**
	 * The map must be created before init runs, because init fills it.
	 */
	private GroupInstanceHolder() 
	{
		handlerMap = new HashMap<String, IHandler>();
		init();
	}
	public static GroupInstanceHolder GetInstance(){return instance;}
	
	//Interfaces for MHandler-------------------------------------------------
	@Override
	public Map<String, IHandler> getHandlers() {
		// Returns the live map rather than a copy, so a change made by a caller is seen by every
		// later lookup.
		return handlerMap;
	}
	IPusher pusher = null;
	@Override
	public IPusher getPusher() {
		return pusher;
	}
	@Override
	public void setPusher(IPusher pusher) {
		this.pusher = pusher;
	}
	
	//Interfaces for private ------------------------------------------------
	private Interfaces.IGroupRequest groupRequest = null;
	/**
	 * Set to a GroupRequest by init, so it is non-null unless a caller replaces it with null.
	 */
	public Interfaces.IGroupRequest getGroupRequest(){return groupRequest;}
	public void setGroupRequest(Interfaces.IGroupRequest groupRequest)
	{
		this.groupRequest = groupRequest;
	}
	
	/**
	 * Starts null and init leaves it so. setGroupResponse must be called before messages arrive,
	 * or a handler's callback throws, its catch returns false, and no ack is sent.
	 */
	private Interfaces.IGroupResponse groupResponse = null;
	public Interfaces.IGroupResponse getGroupResponse(){return groupResponse;}
	public void setGroupResponse(Interfaces.IGroupResponse groupResponse)
	{
		this.groupResponse = groupResponse;
	}
	
	private void init()
	{
		this.groupRequest = new GroupRequest();
		PrivateInterface.HHandler handler = null;
		handler = new CreateGroupResponseHandler();
		// HashMap.put overwrites, so a later handler with an equal flag would replace the earlier
		// one.
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new DismissGroupResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new GroupInfoChangeResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new GroupInfoResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new GroupMemberInResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new GroupMemberOutResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new GroupQuitResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new InviteJoinGroupResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new KickUserOutGroupResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new ChangeUserNameInGroupResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new UserNameInGroupChangedHandler();
		handlerMap.put(handler.getFlag(),handler);
		
		handler = new GetMyGroupResponseHandler();
		handlerMap.put(handler.getFlag(),handler);
	}

}
