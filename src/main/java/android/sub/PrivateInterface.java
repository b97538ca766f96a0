/*
 * Declares internal contracts: `MHandler` exposes a module's string-keyed handler map and its
 * pusher, `MPusher` only accepts a pusher, and `HHandler` is an `IHandler` carrying a flag string.
 */
package android.sub;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;

import java.util.Map;

public class PrivateInterface {

	public interface MHandler {
		public Map<String, IHandler> getHandlers();

		public IPusher getPusher();

		public void setPusher(IPusher pusher);
	}

	public interface MPusher {
		public void setPusher(IPusher pusher);
	}

	/**
	 * 内部使用的处理方式。
	 */
	public interface HHandler extends IHandler {
		String getFlag();
	}
}
