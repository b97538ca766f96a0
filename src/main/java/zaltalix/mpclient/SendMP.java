/*
 * Keeps the server path alive by sending a fixed heartbeat datagram to the server address once a
 * second, through a socket owned elsewhere. run loops until StopRun clears the flag, the thread is
 * interrupted, or the shared socket is found closed.
 */
package zaltalix.mpclient;

import solvenex.interfaces.LogWriterProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SendMP implements Runnable{

	private static final String LogTag = "MPCLIENT"; 
	private InetAddress serveraddress=null;
	private DatagramSocket socket = null;
	private DatagramPacket sendPacket=null;
	private String sendstr="";
	private volatile boolean shouldrun=false;
	public SendMP(DatagramSocket socket,String mpIP,String mpport){
		sendstr="HeartBeat";
		try {
			serveraddress = InetAddress.getByName(mpIP);
			this.socket=socket;
			sendPacket = new DatagramPacket(sendstr.getBytes(), sendstr.length(),serveraddress,Integer.parseInt(mpport));
		} catch (Exception e) {
			e.printStackTrace();
			LogWriterProvider.getLogWriter().e(LogTag,"SendMP():: init DatagramSocket or DatagramPacket is error");
		}
	}
	public void StopRun(){
		this.shouldrun=false;
		LogWriterProvider.getLogWriter().i(LogTag, "SendMP::this thread has stoped");
	}
	public void run() {
		shouldrun=true;
		// send a heartbeat to the server once per second until the socket is closed
		while(!Thread.interrupted()&&shouldrun){
			try {
				if(socket.isClosed()){
					shouldrun=false;
					continue;
				}
				socket.send(sendPacket);
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Restoring the interrupt flag lets the loop condition see it and exit, since
				// sleep cleared the flag when it threw.
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
