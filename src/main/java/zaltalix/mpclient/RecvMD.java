/*
 * Relays datagrams from one local UDP port to a fixed remote address. The constructor binds the
 * listening socket, the setters supply the target, and run loops, receiving each datagram and
 * resending its bytes through a socket shared with other code. StopRun ends the loop by clearing
 * the flag and closing the listening socket, which unblocks a pending receive.
 */
package zaltalix.mpclient;

import solvenex.interfaces.LogWriterProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class RecvMD implements Runnable{
	private static final String LogTag = "MPCLIENT"; 
	private DatagramSocket mpsocket=null;
	private int listenport;
	private volatile boolean shouldrun=false;
	private DatagramSocket recvSock = null;
	private DatagramPacket recvPacket=null;
	/**
	 * Datagrams longer than this are cut to 1472 bytes when received.
	 */
	private int MAX_DATA_LEN=1472;
	private String mpIP="",mpPort="";
	public RecvMD(DatagramSocket mpsocket,int listenport){
		this.mpsocket=mpsocket;
		this.listenport=listenport;
		try {
			// If binding fails the field stays null, and run then stops on its first pass.
			recvSock=new DatagramSocket(listenport);
		} catch (SocketException e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag, "RecvMD::create recv sock failed");
		}
	}
	public void StopRun(){
		this.shouldrun=false;
		if(recvSock!=null){
			recvSock.close();
		}
		LogWriterProvider.getLogWriter().i(LogTag, "RecvMD::this thread has stoped");
	}
	public void setMPIP(String ip){
		mpIP=ip;
	}
	public void setMPPort(String port){
		mpPort=port;
	}
	public void run() {
		LogWriterProvider.getLogWriter().i(LogTag, "RecvMD is running......,listen port:"+listenport);
		this.shouldrun=true;
		byte[] b_recvbuf=new byte[MAX_DATA_LEN];
		DatagramPacket tmpSendPacket=null;
		recvPacket=new DatagramPacket(b_recvbuf,b_recvbuf.length);
		while(!Thread.interrupted()&&shouldrun)
		{
			try {
				if(recvSock!=null){
					recvSock.receive(recvPacket);
					b_recvbuf=recvPacket.getData();
					// forward the received datagram to the media server through the shared socket
					if(mpIP.length()!=0&&mpPort.length()!=0&&mpsocket!=null)
					{
						// Only the received length is sent, so leftover bytes from an earlier,
						// longer datagram in the reused buffer are not forwarded.
						tmpSendPacket=new DatagramPacket(b_recvbuf,recvPacket.getLength(),InetAddress.getByName(mpIP), Integer.parseInt(mpPort));
						mpsocket.send(tmpSendPacket);
					}
					else
					{
						LogWriterProvider.getLogWriter().e(LogTag, "RecvMD:: mpip,mpport or mpsocket is null");
					}
				}
				else
				{
					shouldrun=false;
					LogWriterProvider.getLogWriter().e(LogTag, "RecvMD:: recvSock is null and this thread has stoped");
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A StopRun that came before run began has closed the socket already.
				if(recvSock.isClosed())
					shouldrun=false;
			}
		}
	}

}
