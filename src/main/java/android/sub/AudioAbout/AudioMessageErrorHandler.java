/*
 * Handles an audio error message by parsing its body as XML and copying each child of the root
 * into a new message, which is only logged.
 */
package android.sub.AudioAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class AudioMessageErrorHandler implements PrivateInterface.HHandler{
	private MessageProvider mp = new MessageProvider();
	private static final String TAG = "AudioAbout";
	
	@Override
	public boolean HandleMsg(IMessage msg) {
		String body = msg.getString(Interfaces.MsgField.Body.s());
		// An empty body is rejected before parsing and reported as unhandled.
		if(body.length() == 0){
			LogWriterProvider.getLogWriter().e(TAG,"AudioMessageError::body is null");
			return false;
		}
		
		Document doc = null;
		try{
			doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();
			Iterator<Element> it = root.elementIterator();
			
			IMessage upmsg = mp.createMessage();
			while(it.hasNext()){
				Element e = (Element)it.next();
				// Text-only children keep their text, so <code>5</code> gives code=5; children
				// with nested elements are stored as their XML.
				if(e.isTextOnly())
					upmsg.setString(e.getName(), e.getStringValue());
				else
					upmsg.setString(e.getName(), e.asXML());
			}
			LogWriterProvider.getLogWriter().i(TAG,"Recv AudioMessageError:"+upmsg.toString());
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(TAG,"AudioMessageError::exception in parse body: "+body);
			return false;
		}
	}
	/**
	 * Key this handler is registered under in AudioInstanceHolder.
	 */
	@Override
	public String getFlag() {return "AudioMessageError";}
}
