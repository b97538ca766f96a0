/*
 * Turns an XML string into a message: each direct child of the root becomes one string entry named
 * after that element. Root attributes are ignored. Input that cannot be parsed yields a message of
 * type "undefined" instead of an exception.
 */
package zaltalix.modulexmlmsg;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class MessageMaker {
	private MessageProvider mp = null;
	private static final String LogTag = "SIGNALLINGMODULE";

	public MessageMaker() {
		LogWriterProvider.getLogWriter().i(LogTag,
				"in MessageMaker construct begin");
		mp = new MessageProvider();
		LogWriterProvider.getLogWriter().i(LogTag,
				"in MessageMaker construct end");
	}

	public IMessage makeMessage(String xmlmsg) {
		try {
			// 读取并解析XML文档
			SAXReader reader = new SAXReader();
			// 不解析外部实体
			try {
				// If the parser rejects a feature, the error is only printed and parsing goes
				// ahead.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException fe) {
				fe.printStackTrace();
			}
			Document doc = reader.read(new StringReader(xmlmsg));

			Element root = doc.getRootElement();
			Iterator<Element> i = root.elementIterator();
			IMessage msg = mp.createMessage();
			while (i.hasNext()) {
				Element e = i.next();
				// E.g. <m><MessageType>Login</MessageType><Body><a>1</a></Body></m> gives
				// MessageType=Login and Body="<Body><a>1</a></Body>".
				if (e.isTextOnly())
					msg.setString(e.getName(), e.getStringValue());
				else
					msg.setString(e.getName(), e.asXML());
			}
			return msg;

		} catch (DocumentException e) {
			e.printStackTrace();
			return mp.createMessage("undefined");
		}

	}

}
