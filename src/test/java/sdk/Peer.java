package sdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * A second user: a plain ZeroMQ DEALER that speaks the SDK's XML to the signalling stand-in.
 */
public class Peer {
	private static final Random rand = new Random();
	private final ZMQ.Socket socket;
	private final List<Element> inbox = new ArrayList<Element>();
	public String id;

	public Peer() throws Exception {
		socket = new ZContext().createSocket(ZMQ.DEALER);
		// Each peer gets its own identity, PEER- and 8 hex digits, e.g. PEER-0000002A for 42.
		socket.setIdentity(String.format("PEER-%08X", rand.nextInt()).getBytes(ZMQ.CHARSET));
		// recv gives null after 100 ms without a message, so poll can check its deadline.
		socket.setReceiveTimeOut(100);
		socket.connect("tcp://" + Sdk.config("LoginIP") + ":" + Sdk.config("LoginPort"));
	}

	/** Registers account (password "pw") and logs in with StdLogin. */
	public Peer login(String account) throws Exception {
		send("<Message><MessageType>RegisterUser</MessageType><MessageID>1</MessageID><Body><Account>" + account
				+ "</Account><PassWord>pw</PassWord><Name>" + account + "</Name><Avatar>DefaultAvatar.jpg</Avatar></Body></Message>");
		await("RegisterResponse");
		send("<Message><MessageType>StdLogin</MessageType><MessageID>2</MessageID><Account>" + account
				+ "</Account><PassWord>pw</PassWord></Message>");
		// This UserID is what other messages carry in FromUser and ToUser for this peer.
		id = await("LoginResponse").element("Body").elementText("UserID");
		return this;
	}

	public void send(String xml) {
		socket.send(xml.getBytes(StandardCharsets.UTF_8), 0);
	}

	/** Sends type to the user or group to, with GroupType and the given Body. */
	public String send(String type, String to, String grouptype, String body) {
		String msgid = String.format("%08X-%08X", rand.nextInt(), rand.nextInt());
		send("<Message><MessageType>" + type + "</MessageType><MessageID>" + msgid + "</MessageID><FromUser>" + id
				+ "</FromUser><ToUser>" + to + "</ToUser><GroupType>" + grouptype + "</GroupType><Body>" + body
				+ "</Body></Message>");
		return msgid;
	}

	/** The first message of type that arrives within 10 s; others are kept for later. */
	public Element await(String type) throws Exception {
		Element e = poll(type, 10000);
		if (e == null)
			throw new AssertionError("peer got no " + type + " within 10 s");
		return e;
	}

	/** The first message of type within ms, or null. */
	public Element poll(String type, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Messages of other types stay in the inbox for a later poll, so awaits need not
			// follow arrival order.
			for (Iterator<Element> it = inbox.iterator(); it.hasNext();) {
				Element e = it.next();
				if (type.equals(e.elementText("MessageType"))) {
					it.remove();
					return e;
				}
			}
			// A recv can run up to 100 ms past the deadline, so a poll may take about ms plus 100.
			if (System.currentTimeMillis() > end)
				return null;
			byte[] data = socket.recv(0);
			if (data != null)
				inbox.add(DocumentHelper.parseText(new String(data, StandardCharsets.UTF_8)).getRootElement());
		}
	}

	public static String body(Element message, String name) {
		return message.element("Body").elementText(name);
	}
}
