/*
 * Receives everything the server sends on one UDP socket and dispatches it by a four-byte ASCII
 * header. A "0000" packet carries this client's public address, which is pushed on as a
 * PublicIPandPort message; a "2222" packet is only counted; any other packet is relayed to the
 * destination registered for its SSRC field. Registrations arrive from other threads through a
 * queue and are applied by run, so sendMap is touched only on the receiving thread. The
 * constructor opens the socket and greets the server, and run also starts the SendMP heartbeat
 * over the same socket.
 */
package zaltalix.mpclient;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RecvMP implements Runnable {
	private static final String LogTag="MPCLIENT";
	private final static MessageProvider mp=new MessageProvider();
	private String mpIP="",mpPort="";
	private IPusher pusher;
	private String publicIP="",publicPort="";
	private InetAddress serveraddress=null;
	private DatagramSocket mpsocket=null;
	private DatagramPacket sendPacket=null;
	private DatagramPacket recvPacket=null;
	private int MAX_DATA_LEN=1472;
	private int SSRC_LEN=4;
	private boolean shouldrun=false;
	private Map<String,SendInfo> sendMap=new HashMap<String,SendInfo>();
	private SendMP sendmp=null;
	private int index=0;
	/**
	 * Failures are only logged; if the socket was not created, run stops on its first pass.
	 */
	public RecvMP(String mpIP,String mpPort){
		this.mpIP=mpIP;
		this.mpPort=mpPort;
		try {
			String str_send = "IPandPort";
			serveraddress = InetAddress.getByName(mpIP);
			mpsocket=new DatagramSocket();
			sendPacket = new DatagramPacket(str_send.getBytes(), str_send.length(),serveraddress,Integer.parseInt(mpPort));
			mpsocket.send(sendPacket);
			sendmp=new SendMP(mpsocket,mpIP,mpPort);
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag,"RecvMP():: init DatagramSocket or DatagramPacket is error");
		}
	}
	
	public boolean getHandlers(Map<String, IHandler> handlers) {
		handlers.put("AddRecvPair", new AddRecvPairHandler(this));
		handlers.put("RemoveRecvPair", new RemoveRecvPairHandler(this));
		return true;
	}

	public boolean setPusher(IPusher pusher) {
		this.pusher=pusher;
		return true;
	}
	public DatagramSocket getMPSocket(){
		return mpsocket;
	}
	public String getMPIP(){
		return mpIP;
	}
	public String getMPPort(){
		return mpPort;
	}
	/**
	 * Queued requests wait until the next packet from the server arrives, because run drains the
	 * queue only after receive returns.
	 */
	private Queue<IMessage> msgQueue=new LinkedBlockingQueue<IMessage>();
	public boolean AddRecvPair(String ip, String port, String ssrc) {
		IMessage msg=mp.createMessage("AddRecvPair");
		msg.setString("IP", ip);
		msg.setString("Port", port);
		msg.setString("SSRC", ssrc);
		msgQueue.add(msg);
		return true;
	}
	public boolean RemoveRecvPair(String ssrc) {
		IMessage msg=mp.createMessage("RemoveRecvPair");
		msg.setString("SSRC", ssrc);
		msgQueue.add(msg);
		return true;
	}
	/**
	 * Closing the socket unblocks a pending receive, ending run, and SendMP stops on its own once
	 * it sees the socket closed.
	 */
	public void StopRun(){
		this.shouldrun=false;
		if(sendmp!=null){
			sendmp.StopRun();
		}
		if(mpsocket!=null){
			mpsocket.close();
		}
		LogWriterProvider.getLogWriter().i(LogTag, "RecvMP::this thread has stoped");
	}
	/**
	 * Formats bytes as uppercase hex, two digits each, by splitting every byte into its high and
	 * low nibble. For example, bytes 0x0A, 0xFF give "0AFF", so a four-byte SSRC field becomes
	 * eight hex characters.
	 */
	public static String bytes2string(byte[] b){ 
		byte[] a = new byte[b.length*2];
		for(int i=0;i<b.length;i++){ 
			a[i*2]=(byte)((b[i]>>4)&0x0F);
			a[i*2+1]=(byte)(b[i]&0x0F);
		} 
		StringBuilder buffer = new StringBuilder();
		for(int j=0;j<a.length;j++){
			buffer.append(toHexString(a[j]));
		}
		return buffer.toString();
	}
	public static String toHexString(byte b) { 
		String s = Integer.toHexString(b & 0xFF);//通过这里将byte的內容转换为int  关键看Java的数据补码
		return s.toUpperCase(); 
	}
	/**
	 * Returns -1 for any text that is not a decimal integer, so the caller can reject it with its
	 * range check.
	 */
	private static int parseLength(byte[] b){
		try{
			return Integer.parseInt(new String(b));
		}catch(NumberFormatException e){
			return -1;
		}
	}
	private byte[] tmpbyte=new byte[SSRC_LEN];
	public void run() {
		LogWriterProvider.getLogWriter().i(LogTag, "RecvMP is running......");
		this.shouldrun=true;
		byte[] b_recvbuf=new byte[MAX_DATA_LEN];
		byte[] b_ssrc=new byte[SSRC_LEN];
		byte[] b_head=new byte[SSRC_LEN];
		byte[] b_len=new byte[4];
		DatagramSocket tmpSendSocket=null;
		DatagramPacket tmpSendPacket=new DatagramPacket(tmpbyte,SSRC_LEN);
		SendInfo sendinfo=null;
		recvPacket=new DatagramPacket(b_recvbuf,b_recvbuf.length);
		// The heartbeat thread is started here, so heartbeats begin only once this module is
		// started.
		new Thread(sendmp).start();
		while(!Thread.interrupted()&&shouldrun)
		{
			try {
				if(mpsocket!=null){
					mpsocket.receive(recvPacket);
					// A packet whose sender address differs from the server's goes to the
					// IOException handler below, before any queued request is applied.
					if (!recvPacket.getAddress().equals(serveraddress)) { 
						throw new IOException("Received packet from an unknown source!"); 
					} 
					// apply queued add/remove requests on the receiving thread
					while(!msgQueue.isEmpty()){
						IMessage cmdmsg=msgQueue.poll();
						String command=cmdmsg.getString("MessageType");
						if(command.compareToIgnoreCase("AddRecvPair")==0){
							String ssrc=cmdmsg.getString("SSRC");
							if(!sendMap.containsKey(ssrc)){
								SendInfo sendInfotmp=new SendInfo();
								sendInfotmp.setIP(cmdmsg.getString("IP"));
								sendInfotmp.setPort(cmdmsg.getString("Port"));
								sendMap.put(ssrc, sendInfotmp);
							}
						}
						else if(command.compareToIgnoreCase("RemoveRecvPair")==0){
							String ssrc=cmdmsg.getString("SSRC");
							if(sendMap.containsKey(ssrc)){
								SendInfo tmp=sendMap.get(ssrc);
								tmp.closeSendSock();
								sendMap.remove(ssrc);
							}
						}
						else{
							LogWriterProvider.getLogWriter().e(LogTag, "Command not defined..."+command);
						}
					}
					b_recvbuf=recvPacket.getData();
					// Bytes 0-3 hold the header and bytes 8-11 the SSRC field; the SSRC copy
					// happens for every packet, including header packets.
					System.arraycopy(b_recvbuf, 0, b_head, 0, SSRC_LEN);
					System.arraycopy(b_recvbuf, SSRC_LEN*2, b_ssrc, 0, SSRC_LEN);
					String s_head=new String(b_head);
					// header "0000": 4-digit length followed by the public "ip:port"
					if(s_head.equals("0000")){
						System.arraycopy(b_recvbuf, SSRC_LEN, b_len, 0, 4);
						int len=parseLength(b_len);
						// The address text starts at byte 8, so it must fit in the rest of the
						// packet; a 20-byte packet allows a length of at most 12.
						if(len<0||len>recvPacket.getLength()-(SSRC_LEN+4)){
							LogWriterProvider.getLogWriter().e(LogTag, "RecvMP:: invalid length in public ip and port packet");
						}
						else{
							byte[] b_tmpbuf=new byte[len];
							System.arraycopy(b_recvbuf, SSRC_LEN+4, b_tmpbuf, 0, len);
							String s_tmp=new String(b_tmpbuf);
							String[] ipandport=s_tmp.split(":");
							if(ipandport.length<2){
								LogWriterProvider.getLogWriter().e(LogTag, "RecvMP:: invalid public ip and port: "+s_tmp);
							}
							else{
								publicIP=ipandport[0];
								publicPort=ipandport[1];
								IMessage msg=mp.createMessage("PublicIPandPort");
								msg.setString("PublicIP", publicIP);
								msg.setString("PublicPort", publicPort);
								pusher.PushMsg(msg);
							}
						}
					}
					else if(s_head.equals("2222")){
						index++;
						LogWriterProvider.getLogWriter().i(LogTag, "all index: "+index);
					}else{
						index++;
						// Progress is logged once every 1024 counted packets, reporting the count
						// in units of 1024.
						if(index%1024==0){
							LogWriterProvider.getLogWriter().i(LogTag, "index: "+index/1024);
						}
						String s_ssrc=bytes2string(b_ssrc);
						// The key must match exactly, so an SSRC registered through AddRecvPair is
						// found only if it is written as the same uppercase eight-digit hex
						// string.
						if(sendMap.containsKey(s_ssrc)){
							sendinfo=sendMap.get(s_ssrc);
							tmpSendSocket=sendinfo.getSendSock();
							tmpSendPacket.setData(b_recvbuf);
							// The whole received buffer is reused, so the header and SSRC bytes
							// are relayed too, and only the received length is sent.
							tmpSendPacket.setLength(recvPacket.getLength());
							tmpSendPacket.setAddress(InetAddress.getByName(sendinfo.getIP()));
							tmpSendPacket.setPort(sendinfo.getPort());
							tmpSendSocket.send(tmpSendPacket);
						}
						else{
							LogWriterProvider.getLogWriter().i(LogTag, "can't find sendinfo,SSRC:"+s_ssrc);
						}
					}
				}
				else{
					shouldrun=false;
					LogWriterProvider.getLogWriter().e(LogTag, "RecvMP:: mpsocket is null and this thread has stoped");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
