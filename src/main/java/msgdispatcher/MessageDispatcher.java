/*
 * Runs a worker thread that takes messages from the shared queue and passes each one to the
 * handler registered under its MessageType string. Inite creates the module accesses and keeps
 * those whose own setup succeeds. It gives each kept module the shared queue as its pusher and
 * registers its handlers, all before the thread starts. UInite clears the run flag and tears the
 * kept modules down.
 */
package msgdispatcher;

import zaltalix.modulefile.ModuleFile;
import zaltalix.modulexmlmsg.ModuleXmlMsg;

import solvenex.interfaces.IAccess;
import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class MessageDispatcher extends Thread {
	private static final String LogTag = "ZALTALIX";
	// these three is just a easy access object for other class in this package
	private MessageHolder msgHolder = MessageHolder.getInstance();
	private HandlerHolder handlerHolder = HandlerHolder.getInstance();
	private Set<IAccess> accessSet = new HashSet<IAccess>();
	/**
	 * Volatile so the worker thread sees the value that UInite writes from another thread.
	 */
	private volatile boolean shouldrun;

	/**
	 * Returns true even if every module fails. It also starts this thread, so a second call on the
	 * same object throws IllegalThreadStateException.
	 */
	public boolean Inite(Map<String, String> infomap) {
		// get and inite all IAccess
		Set<IAccess> set = getAccessStatically();
		for ( IAccess access : set ) {
			if (access.Inite(infomap)) {
				accessSet.add(access);
				access.setPusher(msgHolder);
				
				Map<String, IHandler> handlers = access.getHandlers();
				for ( Map.Entry<String, IHandler> he : handlers.entrySet() ){
					handlerHolder.registHandler(he.getKey(), he.getValue());
				}
			} else {
				LogWriterProvider.getLogWriter().i(LogTag,
						"In UInite for the module inite faile!");
				// A module that fails setup is torn down at once and never enters accessSet, so
				// UInite does not visit it again.
				access.UInite();
			}
		}

		this.shouldrun = true;
		this.start();

		return true;
	}

	/**
	 * Clearing the flag does not wake a worker blocked in PollMsg; the worker leaves only after
	 * the next message arrives or the thread is interrupted.
	 */
	public boolean UInite() {
		this.shouldrun = false;
		for ( IAccess access : accessSet ) {
			access.UInite();
		}

		return true;
	}
	
	public void setHandlers( Map<String, IHandler> handlers ){
		for ( Map.Entry<String, IHandler> e : handlers.entrySet() ){
			this.handlerHolder.registHandler( e.getKey(), e.getValue() );
		}
	}
	
	public IPusher getPusher() {
		return this.msgHolder;
	}

	@Override
	public void run() {
		// When PollMsg is interrupted, it restores the interrupt flag and returns an "undefined"
		// message, so this check ends the loop on the next pass.
		while (this.shouldrun && !Thread.interrupted()) {
			IMessage msg = msgHolder.PollMsg();
			// For Message instances, a missing MessageType reads as the empty string; a message
			// with no matching handler is dropped without logging.
			IHandler handler = handlerHolder.getHandler(msg
					.getString("MessageType"));
			if (handler != null) {
				boolean handled = handler.HandleMsg(msg);
				if (!handled) {
					LogWriterProvider.getLogWriter().i(LogTag,
							"handle msg return false: "
									+ msg.getString("MessageType"));
				}
			}
		}

		LogWriterProvider.getLogWriter().i(LogTag, "MessageDispatcher quited!");
	}

	// A easy way to get all the IAccess instance in this
	private Set<IAccess> getAccessStatically() {
		Set<IAccess> aset = new HashSet<IAccess>();
		aset.add(new ModuleFile());
		aset.add(new ModuleXmlMsg());
		return aset;
	}

	private Set<IAccess> getAccess(String jarfile) {
		JarFile jf = null;
		Object accessObj = null;
		Class<?> jcl = null;
		URLClassLoader cl = null;
		File file = new File(jarfile);
		URL[] urls = new URL[1];
		Set<IAccess> aset = new HashSet<IAccess>();
		try {
			urls[0] = file.toURI().toURL();
			cl = URLClassLoader.newInstance(urls,
					ClassLoader.getSystemClassLoader());

			jf = new JarFile(jarfile);

			Enumeration<JarEntry> era = jf.entries();
			while (era.hasMoreElements()) {
				JarEntry je = era.nextElement();
				String cname = je.getName();
				if (cname.endsWith(".class")) {
					cname = cname.substring(0, cname.indexOf(".class"));
					cname = cname.replace('/', '.');
					jcl = cl.loadClass(cname);
					if (IAccess.class.isAssignableFrom(jcl)) {
						accessObj = jcl.newInstance();
						aset.add((IAccess) accessObj);
					}
				}
			}

			jf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aset;
	}
}
