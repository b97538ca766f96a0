/*
 * Handles a "FriendAddSecond" message for a temporary chat tied to a friend request. It requires
 * the sender, message id and body, then parses the body as XML into a separate scratch message
 * seeded with the sender. That scratch copy is used only to check that a session id is present.
 * The original message, not the parsed copy, is passed to the OnRequestFriendTempChat callback. An
 * acknowledgement carrying the message id then goes out through the user request object.
 * Exceptions raised while parsing or calling out are logged, and the handler returns false.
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

public class OnRequestFriendTempChatHandler implements PrivateInterface.HHandler{

    private MessageProvider messageProvider = new MessageProvider() ;
    private static final String TAG = "UserAbout";
    public OnRequestFriendTempChatHandler() {
    }

    public boolean HandleMsg(IMessage msg) {

        String fromid = msg.getString(Interfaces.MsgField.FromUser.s());
        String msgid = msg.getString(Interfaces.MsgField.MessageID.s());
        String body = msg.getString(Interfaces.MsgField.Body.s());

        // All three fields are required, because msgid is the value later echoed back as
        // ConfirmID.
        if (fromid.isEmpty() || body.isEmpty() || msgid.length() == 0) {
            LogWriterProvider.getLogWriter().e(TAG, "OnRequestFriendTempChatHandler::body,msgid or fromid is null ");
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
            // Parsed fields are written into upmsg rather than msg, so the callback below does not
            // receive the body's fields.
            Element re ; IMessage upmsg = messageProvider.createMessage() ; upmsg.setString(Interfaces.MsgField.FromUser.s(),fromid) ;
            for (Iterator<Element> r = root.elementIterator(); r.hasNext() ;){
                re = r.next() ;
                if (re.isTextOnly()){
                    upmsg.setString(re.getName(),re.getStringValue());
                }else {
                    upmsg.setString(re.getName(),re.asXML()) ;
                }
            }
            // A body with no SessionID child, or an empty one, is rejected after parsing, so
            // neither the callback nor the acknowledgement runs.
            String sessionid = upmsg.getString(Interfaces.GeneralField.SessionID.s());
            if (sessionid.isEmpty()){
                LogWriterProvider.getLogWriter().e(TAG,"OnRequestFriendTempChatHandler::sessionid is null ");
                return false ;
            }
            msg.setString(Interfaces.MsgField.FromUser.s(),fromid) ;
            msg.setString(Interfaces.MsgField.ToUser.s(),msg.getString(Interfaces.MsgField.ToUser.s())) ;
            UserInstanceHolder.getInstance().getUserResponse().OnRequestFriendTempChat(msg) ;

            // The acknowledgement confirms the message id, not the session id, and is sent only
            // after the callback returns without throwing.
            IMessage ackmsg = messageProvider.createMessage() ;
            ackmsg.setString(Interfaces.GeneralField.ConfirmID.s(),msgid);
            UserInstanceHolder.getInstance().getUserRequest().FriendMessageAck(ackmsg) ;

            return true ;
        }catch (Exception e){
            LogWriterProvider.getLogWriter().e(TAG,"OnRequestFriendTempChatHandler::"+"exception in parse body: "+body);
            e.printStackTrace() ;
            return false ;
        }
    }

    /**
     * Key under which UserInstanceHolder registers this handler.
     */
    public String getFlag() {
        return "FriendAddSecond" ;
    }

}
