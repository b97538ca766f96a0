/*
 * Registers a SendXmlMessage handler. The handler sends the message's XmlMessage text over the
 * inproc Sender endpoint on the caller's thread, and the runner forwards it from there to the
 * server.
 */
package zaltalix.modulexmlmsg;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import java.util.HashMap;
import java.util.Map;

import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class XmlMsgSender {
	private static final String LogTag = "SIGNALLINGMODULE";

	public XmlMsgSender() {
		IHandler handler = new IHandler() {
			@Override
			public boolean HandleMsg(IMessage msg) {
				String xmlmsg = msg.getString("XmlMessage");
				// Empty text is refused without sending anything.
				if (xmlmsg.length() > 0)
					return sendXmlMessage(xmlmsg);
				else
					return false;
			}
		};
		this.handlers.put("SendXmlMessage", handler);

		ZContext ctx = ContextProvider.getInstance().getContext();
		socket = ctx.createSocket(org.zeromq.ZMQ.DEALER);
		socket.connect("inproc://Sender");
	}

	private Map<String, IHandler> handlers = new HashMap<String, IHandler>();

	public Map<String, IHandler> getHandlers() {
		return this.handlers;
	};

	private ZMQ.Socket socket = null;

	public boolean sendXmlMessage(String xmlMsg) {
		LogWriterProvider.getLogWriter().i(LogTag, "sendXmlMessage： "+xmlMsg);
		// Returns ZeroMQ's send result as the handler's outcome.
		return socket.send(xmlMsg);
	}
}
