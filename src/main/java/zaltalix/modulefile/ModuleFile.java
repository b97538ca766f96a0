/*
 * Module entry point that wires a file sender and a file receiver into the host's message system.
 * Inite must run first: it needs all four address parameters, builds both workers, lets each add
 * its command handlers to the shared handler map and starts one thread for each. setPusher then
 * hands the outgoing message channel to both. UInite stops them, and ReStart starts fresh threads
 * on the same objects.
 */
package zaltalix.modulefile;

import solvenex.interfaces.IAccess;
import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;

import java.util.HashMap;
import java.util.Map;

public class ModuleFile implements IAccess {
	
	private static final String LogTag="FILEMODULE";

	private Sender sender = null;
	private Receiver recver = null;
	
	public ModuleFile()
	{
	}
	
	@Override
	public boolean Inite(Map<String,String> params) {

		String senderIP = "";
		String senderPort = "";
		String recverIP = "";
		String recverPort = "";
		if(params.containsKey("FileSenderIP"))
		{
			senderIP = params.get("FileSenderIP");
		}
		if(params.containsKey("FileSenderPort"))
		{
			senderPort= params.get("FileSenderPort");
		}
		if(params.containsKey("FileRecverIP"))
		{
			recverIP = params.get("FileRecverIP");
		}
		if(params.containsKey("FileRecverPort"))
		{
			recverPort = params.get("FileRecverPort");
		}
		
		// If any address is missing or empty, the method returns false before either worker
		// exists.
		if(senderIP.length()==0||senderPort.length()==0|| recverIP.length()==0 || recverPort.length()==0)
		{
			LogWriterProvider.getLogWriter().e(LogTag,"Init:: senderIP,senderPort,recverIP or recverPort is null");
			return false;
		}
		sender = new Sender(senderIP,senderPort);
		sender.getHandlers(handlers);
		
		recver = new Receiver(recverIP,recverPort);
		recver.getHandlers(handlers);
		
		Thread sendthread = new Thread(sender);
		Thread recvthread = new Thread(recver);
		
		sendthread.start();
		recvthread.start();
		
		return true;
	}

	@Override
	public boolean UInite() {
		if(sender!=null)
		{
			sender.StopRun();
		}
		if(recver!=null)
		{
			recver.StopRun();
		}
		return true;
	}

	/**
	 * Only clears the run flags before starting new threads. The old threads may still be inside a
	 * blocking read when the new ones start; each ends at its next pass, leaving the work to the
	 * new one.
	 */
	public void ReStart()
	{
		if(UInite())
		{
			Thread sendthread = new Thread(sender);
			Thread recvthread = new Thread(recver);
			
			sendthread.start();
			recvthread.start();
		}
	}
	
	/**
	 * Empty until the receiver has got an address frame; needs Inite to have succeeded.
	 */
	public String getLocalIP()
	{
		return recver.getLocalIP();
	}
	
	public String getLocalPort()
	{
		return recver.getLocalPort();
	}
	
	/**
	 * Shared with both workers in Inite, and getHandlers returns this same map, so its entries
	 * appear whether they are added before or after that call.
	 */
	private Map<String,IHandler> handlers = new HashMap<String,IHandler>();
	@Override
	public Map<String, IHandler> getHandlers() {
		handlers.put("ReStart", new ReStartSendAndRecvHandler(this));
		handlers.put("FileModule", new FileModuleHandler(this));
		return handlers;
	}
	
	private IPusher pusher = null;
	@Override
	public boolean setPusher(IPusher newPusher) {
		pusher = newPusher;
		// Called before a successful Inite, this still keeps the pusher for getPusher, but it
		// returns false and reaches neither worker.
		if((sender!=null )&& (recver!=null))
		{
			sender.setPusher(newPusher);
			recver.setPusher(newPusher);
		}
		else
			return false;
		
		return true;
	}

	public IPusher getPusher()
	{
		return pusher;
	}
}
