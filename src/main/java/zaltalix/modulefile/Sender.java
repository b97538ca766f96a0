/*
 * Streams file packets to one TCP socket from a loop on its own thread. Other threads never touch
 * the socket or the readers: they put add, remove and reconnect requests into msgQueue, and the
 * run thread applies them. Each pass of the loop does four things in order: take at most one
 * queued command, open the socket if a reconnect is pending, read one packet from each registered
 * reader, and write that packet. When a reader hits an error or the end of its file, it is
 * reported to the pusher if one is set and then dropped. The loop ends on StopRun or an interrupt,
 * and the stream and socket are closed after it.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class Sender implements Runnable {
	private static final String LogTag = "FILEMODULE";
	private String ip = "";
	private String port = "";
	/**
	 * Size of the one buffer that every readPackage call fills; the number of bytes to send comes
	 * back in sendLen[0].
	 */
	private int MAX_DATA_LEN = 1036;
	private solvenex.interfaces.IPusher pusher;

	/**
	 * Only stores the address; run opens the connection on its first pass, because reconnect
	 * starts out true there.
	 */
	public Sender(String IP, String Port) {
		// 构造函数
		ip = IP;
		port = Port;
		pusher = null;
		solvenex.interfaces.LogWriterProvider.getLogWriter().i(LogTag,
				"constrct sender ip = " + ip + " port = " + port);

		solvenex.interfaces.LogWriterProvider.getLogWriter().i(LogTag,
				"constrct sender successed...");
	}

	/**
	 * Only queues the request, so any thread may call it; the run thread takes the new address and
	 * reopens the socket on a later pass.
	 */
	public void ReConnect(String IP, String Port) {
		solvenex.interfaces.LogWriterProvider.getLogWriter().i(LogTag,
				"ReConnect sender");
		// 把重连请求放入消息队列，由发送线程处理
		solvenex.interfaces.IMessage msg = this.mp.createMessage("ReConnect");
		msg.setString("IP", IP);
		msg.setString("Port", Port);
		this.msgQueue.add(msg);
	}

	public void StopRun() {
		shouldrun = false;
	}

	// 文件读取管理结构
	private java.util.Map<String, FileRead> readerMap = new java.util.HashMap<String, FileRead>();
	/**
	 * The blocking queue is thread-safe, so callers can add while run polls; readerMap has no such
	 * guard and is only touched by the run thread.
	 */
	private Queue<IMessage> msgQueue = new LinkedBlockingQueue<IMessage>();

	/**
	 * Returns true before the reader exists, since the run thread builds it later; failures show
	 * up only through the pusher, and run never reads FileID.
	 */
	public boolean addFileReader(String SSRC, String fileName, String fileID) {
		LogWriterProvider.getLogWriter().i(LogTag, "AddFileReader: SSRC "+SSRC);
		solvenex.interfaces.IMessage msg = this.mp
				.createMessage("AddFileReader");
		msg.setString("SSRC", SSRC);
		msg.setString("FileName", fileName);
		msg.setString("FileID", fileID);
		this.msgQueue.add(msg);
		return true;
	}

	/**
	 * Queued like an add; removing an SSRC with no reader leaves the map unchanged.
	 */
	public boolean removeFileReader(String SSRC) {
		solvenex.interfaces.IMessage msg = this.mp
				.createMessage("RemoveFileReader");
		msg.setString("SSRC", SSRC);
		this.msgQueue.add(msg);
		return true;
	}

	// 把Handler映射到Map上

	public boolean getHandlers(
			java.util.Map<String, solvenex.interfaces.IHandler> handlers) {
		handlers.put("AddFileReader", new AddReaderHandler(this));
		handlers.put("RemoveFileReader", new RemoveReaderHandler(this));
		handlers.put("ReConnectSender", new ReConnectSenderHandler(this));
		return true;
	}

	public boolean setPusher(solvenex.interfaces.IPusher pusher) {
		this.pusher = pusher;
		return true;
	}

	/**
	 * Written by StopRun from another thread, so it is volatile.
	 */
	private volatile boolean shouldrun = false;
	/**
	 * The thread now running this sender; one that a restart replaced ends at its next pass.
	 */
	private volatile Thread runner = null;
	private Socket socket = null;
	private OutputStream out = null;
	private int index = 0;
	solvenex.interfaces.MessageProvider mp = new solvenex.interfaces.MessageProvider();

	public void run() {
		solvenex.interfaces.LogWriterProvider.getLogWriter().i(LogTag,
				"Sender is running......");

		// 文件读取，并生成RTP数据包
		shouldrun = true;
		runner = Thread.currentThread();
		// Buffer and length holder are shared by all readers, so each packet is written before the
		// next read overwrites it.
		byte[] b_buf = new byte[MAX_DATA_LEN];
		int[] sendLen = new int[1];
		sendLen[0] = 0;
		// 读取结果
		int i_ret = 0;

		int i_port = 0;

		IMessage msg = null;
		boolean reconnect = true;
		while (!Thread.interrupted() && shouldrun && runner == Thread.currentThread()) {
			// Only one command is taken per pass, so a burst of requests is applied over several
			// passes.
			if (this.msgQueue.isEmpty() == false) {
				IMessage filemsg = this.msgQueue.poll();
				String command = filemsg.getString("MessageType");
				if (command.compareToIgnoreCase("AddFileReader") == 0) {
					String SSRC = filemsg.getString("SSRC");
					String fileName = filemsg.getString("FileName");
					FileRead addfr = new FileRead(SSRC, fileName);
					// A second add with the same SSRC replaces the earlier reader.
					this.readerMap.put(SSRC, addfr);
				} else {
					if (command.compareToIgnoreCase("RemoveFileReader") == 0) {
						String SSRC = filemsg.getString("SSRC");
						this.readerMap.remove(SSRC);
					} else {
						if (command.compareToIgnoreCase("ReConnect") == 0) {
							ip = filemsg.getString("IP");
							port = filemsg.getString("Port");
							reconnect = true;
						} else {
							LogWriterProvider.getLogWriter().i(LogTag,
									"Undefined command..." + command);
						}
					}
				}
			}
			if (reconnect) {
				try {
					// The 10 ms pause paces retries; any failure, such as a non-numeric port or a
					// refused connection, skips the reading below so nothing is written to a dead
					// stream.
					Thread.sleep(10);
					i_port = Integer.parseInt(port);
					if (socket != null)
						socket.close();
					socket = new Socket(ip, i_port);
					if (socket != null)
						out = socket.getOutputStream();
					reconnect = false;
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}

			// A 1 ms pause keeps an idle loop from spinning; re-setting the interrupt flag makes
			// the loop condition end the thread.
			if (this.readerMap.isEmpty()) {
				try {
					java.lang.Thread.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}

			Iterator<Map.Entry<String, FileRead>> it = this.readerMap
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, FileRead> e = it.next();
				FileRead fr = e.getValue();
				i_ret = fr.readPackage(b_buf, sendLen);
				index++;
				// The counter is shared across readers, e.g. the 30000th packet logs index 3.
				if (index % 10000 == 0)
					LogWriterProvider.getLogWriter().i(
							LogTag,
							"read package index:"
									+ (index / 10000));

				if (i_ret == -1) {
					LogWriterProvider.getLogWriter().i(LogTag,
							"read file error,SSRC: " + e.getKey());
					if (pusher != null) {
						msg = this.mp.createMessage("ReadFileError");
						msg.setString("FileName", fr.getFileName());
						msg.setString("SSRC", fr.getSSRC());
						pusher.PushMsg(msg);
					}
					// Removing through the iterator is what keeps the HashMap iteration valid.
					it.remove();
					continue;
				}

				else if (i_ret == 1) // 文件读取完毕
				{
					LogWriterProvider.getLogWriter().i(LogTag, "read file end");
					if (pusher != null) {
						msg = this.mp.createMessage("ReadFileEnd");
						msg.setString("FileName", fr.getFileName());
						msg.setString("SSRC", fr.getSSRC());
						pusher.PushMsg(msg);
					}
					// The final read still fills the buffer, so after the reader is dropped that
					// last packet is written below.
					it.remove();
					index = 0;
				}

				try {
					// A failed write only flags a reconnect; later readers in the same pass still
					// write, and the socket is reopened at the start of the next pass.
					out.write(b_buf, 0, sendLen[0]);
				} catch (IOException e1) {
					e1.printStackTrace();
					reconnect = true;
				}
			}

		}

		// Runs once the loop ends, closing the stream before its socket; a thread that a restart
		// replaced leaves them to the new one.
		try {
			if (out != null && runner == Thread.currentThread())
				out.close();
			if (socket != null && runner == Thread.currentThread())
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogWriterProvider.getLogWriter().i(LogTag, "Sender is closing......");
	}

}
