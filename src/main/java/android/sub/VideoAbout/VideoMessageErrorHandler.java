/*
 * Receives a video error notice and only logs it. It parses the XML body, copies each direct child
 * of the root into a fresh message keyed by the element name, then logs that message at info
 * level. Nothing is forwarded to the video request or response. It returns false on an empty body
 * or a parse error.
 */
package android.sub.VideoAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class VideoMessageErrorHandler implements PrivateInterface.HHandler{
	final static private String TAG = "VideoAbout";
    private MessageProvider mp = new MessageProvider();
	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(Interfaces.MsgField.Body.s());
		if (body.length() == 0) {
			LogWriterProvider.getLogWriter().e(TAG, "VideoMessageError::body is null");
			return false;
		}
		try {
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			// Only direct children of the root are visited; attributes of the root are not copied.
			Iterator<Element> e = root.elementIterator();
		    IMessage upmsg = mp.createMessage();
		    // Copy each child element: plain text as is, nested content as XML
		    while (e.hasNext()) {
		      Element ele = e.next();
		      // For example, a Code element holding only the text 5 becomes Code set to "5", while
		      // a Detail element with a child element is stored as its full XML text, tags
		      // included.
		      if (ele.isTextOnly()) {
		    	  upmsg.setString(ele.getName(), ele.getStringValue());
		      } else {
		    	  upmsg.setString(ele.getName(),ele.asXML());
		      }
		    }
		    LogWriterProvider.getLogWriter().i(TAG, "Recv VideoMessageError:" + upmsg.toString());
		    // The assembled message is used only for this log line.
		    return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG, "VideoMessageError::exception in parse body:" + body);
			return false;
		}
	}

	@Override
	public String getFlag() {
		// VideoInstanceHolder registers this handler under this flag.
		return "VideoMessageError";
	}

}
