package zaltalix.modulexmlmsg;

import solvenex.interfaces.LogWriterProvider;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

/**
 * Bridges the remote DEALER connection with the two inproc endpoints used by sender and receiver.
 */
public class DealerRunner extends Thread {
	private static final String LogTag = "SIGNALLINGMODULE";
	private String url = "";

	public DealerRunner(String url, String identity) {
		LogWriterProvider.getLogWriter().i(LogTag,
				"in DealerRunner Construct begin...");
		ZContext ctx = ContextProvider.getInstance().getContext();
		socket = ctx.createSocket(org.zeromq.ZMQ.DEALER);
		inprocsender = ctx.createSocket(org.zeromq.ZMQ.DEALER);
		inprocrecver = ctx.createSocket(org.zeromq.ZMQ.DEALER);

		// A saved identity is kept; else a random one, e.g. "1A2B-3C4D"; negative ints print as
		// eight hex digits.
		if (identity == null || identity.length() == 0)
			identity = String.format("%04X-%04X", rand.nextInt(),
					rand.nextInt());
		this.identity = identity;
		socket.setIdentity(identity.getBytes(ZMQ.CHARSET));
		LogWriterProvider.getLogWriter().i(LogTag,
				"in DealerRunner before bind");
		// Binding here must come before XmlMsgSender/XmlMsgRecver connect to these names.
		inprocsender.bind("inproc://Sender");
		inprocrecver.bind("inproc://Recver");
		LogWriterProvider.getLogWriter().i(LogTag,
				"in DealerRunner before connect");
		socket.connect(url);
		LogWriterProvider.getLogWriter().i(LogTag, "connect to: " + url);
		this.url = url;
		LogWriterProvider.getLogWriter().i(LogTag,
				"in DealerRunner Construct end...");
	}

	private volatile boolean shouldrun = false;
	private String identity;

	public String getIdentity() {
		return identity;
	}

	public void StopRun() {
		shouldrun = false;
	}

	private ZMQ.Socket socket;
	private ZMQ.Socket inprocsender;
	private ZMQ.Socket inprocrecver;
	private static Random rand = new Random();
	private AtomicReference<String> nexturl = new AtomicReference<String>();

	/**
	 * Moves the link to url, keeping its identity. The socket is the runner thread's own, so the
	 * runner makes the move after its next poll, on a new socket: nothing sent after the move can
	 * still go to the old endpoint.
	 */
	public void reconnect(String url) {
		nexturl.set(url);
	}

	public void run() {
		shouldrun = true;
		ZMQ.PollItem[] items = new ZMQ.PollItem[] { new ZMQ.PollItem(socket, org.zeromq.ZMQ.Poller.POLLIN),
				new ZMQ.PollItem(inprocsender, org.zeromq.ZMQ.Poller.POLLIN),
				new ZMQ.PollItem(inprocrecver, org.zeromq.ZMQ.Poller.POLLIN) };
		LogWriterProvider.getLogWriter().i(LogTag,
				"DealerRunner::run() after new PollItem[]");
		int count = 0;
		// Mask 1023 makes the keep-alive log fire every 1024 polls, about every 100 s when idle.
		int flag = 1023;
		while (!Thread.interrupted() && shouldrun) {
			// Waits at most 100 ms so the stop flag is checked regularly.
			ZMQ.poll(items, 3, 100);
			String url = nexturl.getAndSet(null);
			if (url != null) {
				ZContext ctx = ContextProvider.getInstance().getContext();
				ctx.destroySocket(socket);
				socket = ctx.createSocket(org.zeromq.ZMQ.DEALER);
				socket.setIdentity(identity.getBytes(ZMQ.CHARSET));
				this.url = url;
				socket.connect(url);
				items[0] = new ZMQ.PollItem(socket, org.zeromq.ZMQ.Poller.POLLIN);
				// what was ready is taken on the next pass, through the new socket
				continue;
			}
			count++;
			if ((flag & count) == 0) {
				LogWriterProvider.getLogWriter().i(LogTag,
						"DealerRunner::run() i am aliving....");
				count = 0;
			}
			// Remote traffic goes to the receiver endpoint; outbound traffic from either inproc
			// socket goes to the remote.
			if (items[0].isReadable()) {
				ZMsg msg = ZMsg.recvMsg(items[0].getSocket());
				if (msg.send(items[2].getSocket()))
					LogWriterProvider.getLogWriter().i(LogTag,
							"[DealerRunner] items[0] send success");
			}
			if (items[1].isReadable()) {

				ZMsg msg = ZMsg.recvMsg(items[1].getSocket());
				if (msg.send(items[0].getSocket()))
					LogWriterProvider.getLogWriter().i(LogTag,
							"[DealerRunner] items[1] send success");
			}
			if (items[2].isReadable()) {
				ZMsg msg = ZMsg.recvMsg(items[2].getSocket());
				msg.send(items[0].getSocket());
			}
		}
		LogWriterProvider.getLogWriter().i(LogTag, "DealerRunner quit....");
	}
}
