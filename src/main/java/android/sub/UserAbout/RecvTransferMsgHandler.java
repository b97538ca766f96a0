/*
 * Handles "TransferMsg" messages. It parses the body as XML, copies one child of the root into the
 * message as a string field, and passes the message to the RecvTransferMsg callback on the user
 * response held by UserInstanceHolder. An empty body returns false. So does any exception during
 * parsing or the callback, after it is logged.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RecvTransferMsgHandler implements PrivateInterface.HHandler{

    private static final String TAG = "UserAbout";

    public RecvTransferMsgHandler() {
    }

    public boolean HandleMsg(IMessage msg) {

        String body = msg.getString(Interfaces.MsgField.Body.s()) ;
        if (body.length() == 0){
            LogWriterProvider.getLogWriter().e(TAG, "RecvTransferMsg::body is null");
            return false ;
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
            Element re ;
            // The break at the end of the first pass means only the first child is copied; for
            // example, for <r><a>1</a><b>2</b></r> only field a is set. A root with no children
            // copies nothing but still reaches the callback.
            for (Iterator<Element> r = root.elementIterator(); r.hasNext() ;){
                re = r.next() ;
                if (re.isTextOnly()){
                    msg.setString(re.getName(),re.getStringValue());
                }else {
                    msg.setString(re.getName(),re.asXML()) ;
                }
                break;
            }
            UserInstanceHolder.getInstance().getUserResponse().RecvTransferMsg(msg) ;
            return true;
        }catch (Exception e){
            e.printStackTrace() ;
            LogWriterProvider.getLogWriter().e(TAG,"RecvTransferMsg::"+"exception in parse body : "+body);
            return false ;
        }
    }

    public String getFlag(){
        return "TransferMsg";
    }

}
