/*
 * Keeps one shared instance that maps message flags to handlers and holds the pusher, user
 * response and user request objects those handlers use. The instance is created when the class
 * loads. Its constructor fills the map and sets a default user request, while the user response
 * and the pusher stay null until set. Handlers fetch both objects through getInstance each time
 * they run, so the user response must be set before any handler reaches a callback.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;

import java.util.HashMap;
import java.util.Map;

public class UserInstanceHolder implements PrivateInterface.MHandler{

    /**
     * Keyed by each handler's getFlag value; getHandlers returns this same map, so callers see and
     * can change the live registrations.
     */
    Map<String, IHandler> handlerMap = null;
    /**
     * Built during class initialisation, so the constructor, and through it every handler
     * constructor, runs once before getInstance first returns.
     */
    private static UserInstanceHolder instance = new UserInstanceHolder();
    private UserInstanceHolder(){handlerMap = new HashMap<String, IHandler>() ; inite();}
    public static UserInstanceHolder getInstance(){return instance;}

    public Map<String, IHandler> getHandlers() {
        return handlerMap;
    }

    IPusher pusher = null ;
    /**
     * The constructor does not set the pusher; it stays null until setPusher is called.
     */
    public IPusher getPusher() {
        return pusher;
    }

    public void setPusher(IPusher pusher) {
        this.pusher = pusher;
    }


    private Interfaces.IUserResponse userResponse = null ;
    /**
     * Returns null until setUserResponse is called, and the handlers call methods on the returned
     * object directly.
     */
    public  Interfaces.IUserResponse getUserResponse(){return userResponse;}
    public void setUserResponse(Interfaces.IUserResponse response) {
        this.userResponse = response;
    }


    private Interfaces.IUserRequest userRequest = null;
    public Interfaces.IUserRequest getUserRequest() {
        return userRequest;
    }

    public void setUserRequest(Interfaces.IUserRequest request) {
        this.userRequest = request;
    }


    private void inite(){
        // Default request object, which setUserRequest can replace later.
        userRequest = new UserRequest() ;
        // Each put uses the handler's own flag, so if two handlers returned the same flag, the one
        // registered later would replace the earlier entry.
        PrivateInterface.HHandler handler = null;
        handler = new GetFriendListResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new GetUserInfoResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new OnRequestFriendRorAHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new OnRequestFriendTempChatHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new DeleteFriendResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new FriendAddFirstSerToDesHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new FriendAddFirstSerToSrcHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new ModifyUserInfoResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new ModifyFriendInfoResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new UserAvatarUploadResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new UserAvatarDownloadResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new AddBlacklistResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new DeleteBlacklistResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new GetBlacklistResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new GetUserInfoByUserIDResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new GetUserInfoByAccountResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new FriendAddThirdResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new ModifyPasswordResponseHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;

        handler = new RecvTransferMsgHandler() ;
        handlerMap.put(handler.getFlag(),handler) ;
    }
}
