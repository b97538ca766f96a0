/*
 * Wires the relay together: Inite reads the server and forwarding endpoints from a config map and
 * builds a RecvMP, whose handlers land in the same map that getHandlers fills and returns.
 * setPusher then announces the configured addresses, and the MPClientModule message starts the
 * RecvMP thread. Each AddSSRC opens a RecvMD listener, keyed by its port string in listenMap, and
 * every listener sends through RecvMP's socket. UInite stops RecvMP and every listener.
 */
package zaltalix.mpclient;

import solvenex.interfaces.IAccess;
import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.util.HashMap;
import java.util.Map;

public class MPClient implements IAccess {

	private final static String LogTag="MPCLIENT";
	private final static MessageProvider mp=new MessageProvider();
	private Map<String,IHandler> handlers=new HashMap<String,IHandler>();
	private RecvMP recvmp=null;
	private Map<String,RecvMD> listenMap=new HashMap<String,RecvMD>();
	private String mpip="",mpvport="",mpaport="";
	public MPClient(){

	}
	/**
	 * All five keys must be present and non-empty, else nothing is stored and false is returned.
	 * The FDIP/FDPort pair, not MPIP, is the address RecvMP talks to.
	 */
	public boolean Inite(Map<String,String> infomap) {
		String mpIP="",mpVPort="",mpAPort="",fdIP="",fdPort="";
		if(infomap.containsKey("MPIP")){
			mpIP=infomap.get("MPIP");
		}
		if(infomap.containsKey("MPVPort")){
			mpVPort=infomap.get("MPVPort");
		}
		if(infomap.containsKey("MPAPort")){
			mpAPort=infomap.get("MPAPort");
		}
		if(infomap.containsKey("FDIP")){
			fdIP=infomap.get("FDIP");
		}
		if(infomap.containsKey("FDPort")){
			fdPort=infomap.get("FDPort");
		}
		if(mpIP.length()==0||mpVPort.length()==0||mpAPort.length()==0||fdIP.length()==0||fdPort.length()==0){
			LogWriterProvider.getLogWriter().e(LogTag,"MPClinet Inite::mpIP,mpPort,mpAPort,fdIP or fdPorts is null");
			return false;
		}
		else{
			mpip=mpIP;
			mpvport=mpVPort;
			mpaport=mpAPort;
			recvmp=new RecvMP(fdIP,fdPort);
			recvmp.getHandlers(handlers);
			return true;
		}
	}
	public void StartMPClient(){
		LogWriterProvider.getLogWriter().e(LogTag, "MPClient Init OK and start MPClient module");
		new Thread(recvmp).start();
	}
	public boolean UInite() {
		if(recvmp!=null){
			recvmp.StopRun();
		}
		if(!listenMap.isEmpty()){
			for(Map.Entry<String, RecvMD> map:listenMap.entrySet()){
				map.getValue().StopRun();
			}
			return true;
		}
		return true;
	}

	public Map<String, IHandler> getHandlers() {
		handlers.put("AddSSRC", new AddSSRCHandler(this));
		handlers.put("RemoveSSRC", new RemoveSSRCHandler(this));
		handlers.put("MPClientModule", new MPClientInitOKHandler(this));
		return handlers;
	}

	private IPusher pusher=null;
	/**
	 * The two announcements are pushed only when Inite has already succeeded, so Inite must come
	 * first; otherwise only the pusher is stored.
	 */
	public boolean setPusher(IPusher pusher) {
		this.pusher=pusher;
		if(recvmp!=null){
			recvmp.setPusher(pusher);
			IMessage amsg=mp.createMessage("MPAIPPORT");
			amsg.setString("MPAIP",mpip);
			amsg.setString("MPAPort", mpaport);
			pusher.PushMsg(amsg);
			IMessage vmsg=mp.createMessage("MPVIPPORT");
			vmsg.setString("MPVIP", mpip);
			vmsg.setString("MPVPort",mpvport);
			pusher.PushMsg(vmsg);
		}
		return true;
	}

	public IPusher getPusher() {
		return pusher;
	}
	/**
	 * Needs a successful Inite, since the listener borrows RecvMP's socket. A non-numeric port
	 * throws NumberFormatException from parseInt, and a port already in listenMap is refused with
	 * false.
	 */
	public boolean AddSSRC(String port,String ssrc,String mpip,String mpport){
		if(!listenMap.containsKey(port)){
			RecvMD recvmd=new RecvMD(recvmp.getMPSocket(),Integer.parseInt(port));
			recvmd.setMPIP(mpip);
			recvmd.setMPPort(mpport);
			new Thread(recvmd).start();
			listenMap.put(port, recvmd);
			return true;
		}
		else{
			LogWriterProvider.getLogWriter().i(LogTag,"MPClient::the listen port is exist,port:"+port);
			return false;
		}
	}
	/**
	 * Stopping the listener closes its socket, which frees the local port for a later AddSSRC with
	 * the same value.
	 */
	public boolean RemoveSSRC(String port){
		if(listenMap.containsKey(port)){
			listenMap.get(port).StopRun();
			listenMap.remove(port);
			return true;
		}
		else{
			LogWriterProvider.getLogWriter().i(LogTag,"MPClient::the listen port is not exist,port:"+port);
			return false;
		}
	}
}
