/*
 * Handles a "FriendAddThird" message that answers a friend request. It checks that the sender and
 * body are present, then parses the body as XML. Each child element of the root is copied into the
 * same message as a string field, so later lookups such as SessionID and AddResult read values
 * from the parsed body. The result selects the refuse or accept callback on the user response held
 * by UserInstanceHolder. An acknowledgement carrying the session id then goes out through the user
 * request object.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class OnRequestFriendRorAHandler implements PrivateInterface.HHandler{

    private static final String TAG = "UserAbout";
    public OnRequestFriendRorAHandler() {
    }

    public boolean HandleMsg(IMessage msg) {

        String fromid = msg.getString(Interfaces.MsgField.FromUser.s());
        String body = msg.getString(Interfaces.MsgField.Body.s());

        // Both fields must be non-empty; failing this returns false before any parsing, callback
        // or acknowledgement.
        if (fromid.isEmpty() || body.isEmpty()) {
            LogWriterProvider.getLogWriter().e(TAG, "OnRequestFriendRorAHandler::body or fromid is null ");
            return false;
        }

        Document doc ;
        Element root ;
        try {
            SAXReader reader = new SAXReader();
            // external entities resolve to empty input
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            doc = reader.read(new StringReader(body));
            root = doc.getRootElement();
            // A text-only child stores its text and any other child stores its full XML markup,
            // keyed by element name; for example <AddResult>Accept</AddResult> sets field
            // AddResult to "Accept".
            for (Iterator<Element> i = root.elementIterator(); i.hasNext(); ) {
                Element ue = i.next();
                if (ue.isTextOnly()) {
                    msg.setString(ue.getName(), ue.getStringValue());
                } else {
                    msg.setString(ue.getName(),ue.asXML()) ;
                }
            }
        }catch (Exception e){
            LogWriterProvider.getLogWriter().e(TAG,"OnRequestFriendRorAHandler::"+"exception in parse body: "+body);
            e.printStackTrace() ;
            return false ;
        }

        String sessionid = msg.getString("SessionID") ;
        String result = msg.getString("AddResult");

        // Both values come from fields of msg after the body's children were copied in; an empty
        // one returns false with no callback and no acknowledgement.
        if (sessionid.isEmpty() || result.isEmpty()) {
            LogWriterProvider.getLogWriter().e(TAG, "OnRequestFriendRorAHandler::sessionid or result is null ");
            return false;
        }

        // The match ignores case, so "accept" and "ACCEPT" both reach the accept callback, while
        // any other value is only logged.
        if (result.compareToIgnoreCase("Refuse") == 0) {
            UserInstanceHolder.getInstance().getUserResponse().OnRequestFriendRefuse(msg);
        }else if (result.compareToIgnoreCase("Accept") == 0){
            UserInstanceHolder.getInstance().getUserResponse().OnRequestFriendAccept(msg) ;
        }else {
            LogWriterProvider.getLogWriter().e(TAG, "OnRequestFriendRorAHandler::result can not be solved... result: "+result);
        }
        // The acknowledgement is sent whatever the result value, including the unrecognised case,
        // once both session id and result are non-empty.
        IMessage ackmsg = messageProvider.createMessage() ;
        ackmsg.setString(Interfaces.GeneralField.ConfirmID.s(),sessionid);
        UserInstanceHolder.getInstance().getUserRequest().FriendMessageAck(ackmsg) ;

        return true;
    }

    /**
     * Key under which UserInstanceHolder registers this handler in its map.
     */
    public String getFlag(){
        return "FriendAddThird";
    }

    private MessageProvider messageProvider = new MessageProvider();

}
