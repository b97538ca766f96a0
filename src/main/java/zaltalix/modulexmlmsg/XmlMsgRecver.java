/*
 * A thread that reads from the inproc Recver endpoint, where the runner forwards what arrives from
 * the server. It builds a message from the first frame's text with MessageMaker and pushes it on.
 * Until setPusher is called, the default pusher only logs the message and returns false.
 */
package zaltalix.modulexmlmsg;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;

import org.zeromq.ZContext;
import org.zeromq.ZFrame;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

public class XmlMsgRecver extends Thread {
	private static final String LogTag = "SIGNALLINGMODULE";

	public XmlMsgRecver() {
		msgMaker = new MessageMaker();
		ZContext ctx = ContextProvider.getInstance().getContext();
	    socket = ctx.createSocket(org.zeromq.ZMQ.DEALER);
	    socket.connect("inproc://Recver");
		
	}

	private IPusher pusher = new IPusher() {

		@Override
		public boolean PushMsg(IMessage msg) {
			LogWriterProvider.getLogWriter().i(LogTag,
					"Push unsetted...\n" + msg.toString());
			return false;
		}
	};

	public void setPusher(IPusher p) {
		this.pusher = p;
	}

	ZMQ.Socket socket = null;
	private MessageMaker msgMaker = null;

	private volatile boolean shouldrun = false;

	public void StopRun() {
		shouldrun = false;
	}

	public void run() {
		shouldrun = true;
		// The 100 ms poll timeout lets the loop re-check shouldrun and the interrupt flag at least
		// that often.
		ZMQ.PollItem[] items = new ZMQ.PollItem[] { new ZMQ.PollItem(socket,
				org.zeromq.ZMQ.Poller.POLLIN) };
		while (!Thread.interrupted() && shouldrun) {
			ZMQ.poll(items, 1, 100);
			if (items[0].isReadable()) {
				ZMsg msg = ZMsg.recvMsg(items[0].getSocket());
				// Only the first frame is used; the text is decoded with the platform's default
				// charset.
				ZFrame content = msg.pop();
				LogWriterProvider.getLogWriter().i(LogTag,
						"[Recver] recv msg: " + new String(content.getData()));
				IMessage message = msgMaker.makeMessage(new String(content
						.getData()));
				pusher.PushMsg(message);
			}
		}
	}
}
