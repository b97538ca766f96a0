/*
 * Eagerly creates one shared ZeroMQ context; inproc endpoints only link sockets made from the same
 * context.
 */
package zaltalix.modulexmlmsg;

import org.zeromq.ZContext;

public class ContextProvider {
	private static ContextProvider instance = new ContextProvider();
	private ZContext context = new ZContext();
	 
	public static ContextProvider getInstance()
	{
		return instance;
	}
	
	
	private ContextProvider()
	{
	}
	
	public ZContext getContext()
	{
		return context;
	}
}
