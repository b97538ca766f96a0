/*
 * Runs on its own thread: it connects to the configured address and reads fixed 1036-byte frames
 * made of an 8-byte SSRC, a 4-byte little-endian length and a 1024-byte payload. Each frame goes
 * by SSRC to a FileWrite, and a frame whose payload is shorter than 1024 bytes finishes that file
 * and pushes a result. Other threads never touch the writer map or the connection; they queue
 * commands that the run loop applies between reads. A frame with SSRC "00000000" instead carries
 * this side's address as IP:port text.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class Receiver implements Runnable {
	
	private static final String LogTag="FILEMODULE";
	
	private String ip = "";
	private String port = "";
	private IPusher pusher;
	/**
	 * Set true by run and cleared by StopRun; volatile so the running thread sees the change.
	 */
	private volatile boolean shouldrun = false;
	/**
	 * The thread now running this receiver; one that a restart replaced ends at its next pass.
	 */
	private volatile Thread runner = null;
	private int MAX_DATA_LEN = 1036;
	private int SSRC_LEN = 8;//传送的ssrc
	private int index =0;
	/**
	 * Progress is pushed every time this many packages have been written.
	 */
	private int NoticePackages = 100;
	
	public Receiver(String IP,String Port)
	{
		this.ip = IP;
		this.port = Port;
		this.pusher = null;
	}
	
	private Socket socket = null;
	private InputStream in = null;
	
	/**
	 * Only queues the new address; run takes it after its current read returns and reconnects on
	 * the next pass.
	 */
	public void ReConnect(String IP,String Port)
	{
		LogWriterProvider.getLogWriter().i(LogTag,"ReConnect recver");
		IMessage msg = mp.createMessage("ReConnect");
		msg.setString("IP", IP);
		msg.setString("Port", Port);
		msgQueue.add(msg);
	}
	
	public void StopRun()
	{
		shouldrun = false;
	}
	
	/**
	 * Used only inside run; other threads change it through msgQueue.
	 */
	private Map<String,FileWrite> writeMap = new HashMap<String,FileWrite>();
	/**
	 * Thread-safe queue that carries commands from handler threads to the run loop.
	 */
	private Queue<IMessage> msgQueue = new LinkedBlockingQueue<IMessage>();
	MessageProvider mp = new MessageProvider();
	
	/**
	 * Always returns true, because the writer is created, and its file opened, only when run
	 * applies the command.
	 */
	public boolean addFileWriter(String SSRC,String fileName,String fileID)
	{
		IMessage msg = mp.createMessage("AddFileWriter");
		msg.setString("SSRC", SSRC);
		msg.setString("FileName", fileName);
		msg.setString("FileID", fileID);
		msgQueue.add(msg);
		return true;
	}
	
	public boolean removeFileWriter(String SSRC)
	{
		IMessage msg = mp.createMessage("RemoveFileWriter");
		msg.setString("SSRC", SSRC);
		msgQueue.add(msg);
		return true;
	}
	
	public boolean getHandlers(Map<String,IHandler> handlers)
	{
		handlers.put("AddFileWriter", new AddWriterHandler(this));
		handlers.put("RemoveFileWriter", new RemoveWriterHandler(this));
		handlers.put("ReConnectRecver", new ReConnectRecverHandler(this));
		return true;
	}
	
	public boolean setPusher(IPusher pusher)
	{
		this.pusher = pusher;
		return true;
	}

	
	@Override
	public void run() {
		
		LogWriterProvider.getLogWriter().i(LogTag,"Receiver is running......");
		
		shouldrun = true;
		// Recorded so that a thread replaced by ReStart still leaves the loop, even though the new
		// thread has set shouldrun back to true.
		runner = Thread.currentThread();
		
		byte[] b_recvbuf = new byte[MAX_DATA_LEN];
		int[] b_writelen = new int[1];
		b_writelen[0]= 0;
		
		int i_recvlen = 0;
		int i_tmplen = 0;
		int i_recvDatalen = 0;
	
		byte[] b_writebuf = new byte[MAX_DATA_LEN-SSRC_LEN-4];
		byte[] b_ssrc = new byte[SSRC_LEN];
		byte[] b_datalen = new byte[4];
		b_writebuf = new byte[MAX_DATA_LEN-SSRC_LEN-4];//数组初始化，里面的内容默认应该为0
		String s_Ssrc = "";
		FileWrite fw = null;
		IMessage msg = null;
		IMessage recvpromsg = mp.createMessage("FileRecvProcess");
		
		boolean reconnect = true;
		while (!Thread.interrupted() && shouldrun && runner == Thread.currentThread())
		{
			if(reconnect)//初次运行或者重连
			{
				// Waits 10 ms before each attempt and closes any earlier socket first; a refused
				// connection or a port that does not parse is caught and retried on the next pass.
				try {
					Thread.sleep(10);
					int i_port = Integer.parseInt(port);
					if(socket != null)
						socket.close();
					socket = new Socket(ip, i_port);
					if(socket != null)
					{
						in = socket.getInputStream();
					}
					reconnect = false;
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			//第一次读取流
			try {
				// Blocks until bytes arrive; -1 means the peer closed, which schedules a reconnect
				// while this pass still applies queued commands.
				i_recvlen = in.read(b_recvbuf, 0, MAX_DATA_LEN);
				if(i_recvlen == -1)//对端关闭了连接
					reconnect = true;
			} catch (IOException e) {
				e.printStackTrace();
				reconnect = true;
				continue;
			}
			
			//处理消息
			while(!msgQueue.isEmpty())
			{
				// Commands are applied only after the read above returns, so on a quiet connection
				// they wait for data or a disconnect.
				IMessage cmdmsg = msgQueue.poll();
				String command = cmdmsg.getString("MessageType");
				if(command.compareToIgnoreCase("AddFileWriter") == 0)
				{
					String SSRC = cmdmsg.getString("SSRC");
					String fileName = cmdmsg.getString("FileName");
					String fileID = cmdmsg.getString("FileID");
					// A second add for the same SSRC replaces the earlier writer in the map and
					// truncates the named file again.
					FileWrite tfw = new FileWrite(fileName,fileID);
					writeMap.put(SSRC, tfw);
				}
				else if(command.compareToIgnoreCase("RemoveFileWriter") == 0)
				{
					String SSRC = cmdmsg.getString("SSRC");
					if(writeMap.containsKey(SSRC))
						writeMap.remove(SSRC);
				}
				else if(command.compareToIgnoreCase("ReConnect") == 0)
				{
					ip = cmdmsg.getString("IP");
					port = cmdmsg.getString("Port");
					reconnect = true;
				}
				else
				{
					LogWriterProvider.getLogWriter().i(LogTag,"Command not defined..." + command);
				}
			}
			
			//判断是否已经没有可读取的数据
			if(i_recvlen==0)
			{
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			//处理接收到的数据
			if(i_recvlen <= 0)//未收到或没收到包
			{
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else//收到包，对读到的数据处理
			{
				// Keeps reading until a whole 1036-byte frame is in the buffer; a stream that ends or
				// fails first is connected again.
				while(i_recvlen != -1 && i_recvlen < MAX_DATA_LEN)//数据未读完全							
				{
					try {
						i_tmplen = in.read(b_recvbuf, i_recvlen, MAX_DATA_LEN-i_recvlen);//从流中读取数据存入缓冲区
						if(i_tmplen != -1)//流中数据存在
						{
							i_recvlen += i_tmplen;
						}
						else
						{
							break;
						}		
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
				if(i_recvlen < MAX_DATA_LEN)//连接断开，帧不完整
				{
					reconnect = true;
					continue;
				}
			
				System.arraycopy(b_recvbuf, 0, b_ssrc, 0, SSRC_LEN);
				System.arraycopy(b_recvbuf, SSRC_LEN, b_datalen, 0, 4);
				System.arraycopy(b_recvbuf, SSRC_LEN+4, b_writebuf, 0, MAX_DATA_LEN-SSRC_LEN-4);
				s_Ssrc = new String(b_ssrc);
				// Decodes the little-endian length written by FileRead: the bytes F4 01 00 00 give
				// 500.
				i_recvDatalen = 	(b_datalen[0] & 0xff) 		|
									((b_datalen[1] & 0xff) << 8)|
									((b_datalen[2] & 0xff) << 16)|
									((b_datalen[3] & 0xff) << 24); 
				// A length outside 0..1024 marks a corrupt frame, which is dropped without
				// touching any writer.
				if(i_recvDatalen < 0 || i_recvDatalen > MAX_DATA_LEN-SSRC_LEN-4)
				{
					LogWriterProvider.getLogWriter().i(LogTag, "invalid data length:" + i_recvDatalen + ",SSRC:" + s_Ssrc);
					continue;
				}
				b_writelen[0] = i_recvDatalen;

				//ssrc全为0的包携带本地ip和端口
				if(s_Ssrc.equals("00000000"))
				{
					byte[] tmpbuf = new byte[i_recvDatalen];
					System.arraycopy(b_recvbuf, (SSRC_LEN+4), tmpbuf, 0, i_recvDatalen);
					String tmp = new String(tmpbuf);
					LogWriterProvider.getLogWriter().i(LogTag,"recv ip and port:"+ tmp);
					// Text without a colon is ignored; otherwise the first two colon-separated
					// parts are stored as this side's IP and port and pushed to the host.
					String[] ipandport = tmp.split(":");
					if(ipandport.length < 2)
					{
						continue;
					}
					String ip = ipandport[0];
					String port = ipandport[1];
					
					localIP = ip;
					localPort = port;
					
					IMessage ipPortBroadcast = mp.createMessage("FileModuleIPAndPort");
					ipPortBroadcast.setString("IP", ip);
					ipPortBroadcast.setString("Port", port);
					pusher.PushMsg(ipPortBroadcast);
					
					continue;
				}
						
				
				// Frames for an SSRC with no writer, including any that arrive after its file
				// ended, are logged and dropped.
				if(!writeMap.containsKey(s_Ssrc))
				{
					LogWriterProvider.getLogWriter().i(LogTag, "can not find FileWriter,SSRC:"+s_Ssrc);
					continue;
				}
				else
					fw = writeMap.get(s_Ssrc);
				
				// index counts packages across all SSRCs since the last file end, and it drives
				// both the 10000-package log line and the 100-package progress push.
				index ++ ;
				if(index%10000 ==0)
				{
					LogWriterProvider.getLogWriter().i(LogTag,"write package index:"+ index/10000);
				}
				
				int ret = fw.WritePackage(b_writebuf,b_writelen);
				
				// On a write failure the writer is removed, so later frames for that SSRC are
				// logged and dropped instead of written.
				if(ret == -1)//写文件错误
				{
					LogWriterProvider.getLogWriter().i(LogTag,"write file error,FileName: " + fw.getFileName());
					if(pusher!=null)
					{
						msg = mp.createMessage("FileRecvResult");
						msg.setString("Result", "Write File Error!");
						msg.setString("FileName", fw.getFileName());
						msg.setString("SSRC", s_Ssrc);
						msg.setString("FileID", fw.getFileID());
						pusher.PushMsg(msg);
					}
					
					writeMap.remove(s_Ssrc);//出现问题则移除这个FileWrite,防止进入下一执行的时候还是使用这个
					continue;
				}
				
				// TransBytes carries the package count, not bytes: at index 300 it is 300, for
				// about 300 × 1024 bytes written.
				if(index %NoticePackages ==0)
				{
					recvpromsg.setString("FileID", fw.getFileID());
					recvpromsg.setString("TransBytes", Integer.toString(index));
					pusher.PushMsg(recvpromsg);
				}
				if(i_recvDatalen<MAX_DATA_LEN-SSRC_LEN-4)//数据长度小于满包长度，说明是最后一个包
				{
					LogWriterProvider.getLogWriter().i(LogTag,"write file end");
					
					//推送接收成功的消息
					if(pusher!=null)
					{
						msg = mp.createMessage("FileRecvResult");
						msg.setString("Result", "OK");
						msg.setString("FileName", fw.getFileName());
						msg.setString("SSRC", s_Ssrc);
						msg.setString("FileID", fw.getFileID());
						pusher.PushMsg(msg);
					}
					
					//发现数据包到了最后一个，则将相关的移除
					writeMap.remove(s_Ssrc);
					// Resetting here starts the progress count again for the next file.
					index = 0;
				}	
			
			}
		}

		//关闭流和套接字
		try {
			// A reconnect closed the sockets it replaced. A thread that a restart replaced leaves
			// the socket to the new one, which closes it when it connects.
			if(in!=null && runner == Thread.currentThread())
				in.close();
			if(socket!=null && runner == Thread.currentThread())
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		LogWriterProvider.getLogWriter().i(LogTag,"Receiver is closing......");
		
	}
	
	/**
	 * Filled only from an address frame and empty until one arrives.
	 */
	private String localIP = "";
	public String getLocalIP()
	{
		return this.localIP;
	}
	private String localPort = "";
	public String getLocalPort()
	{
		return this.localPort;
	}
}
