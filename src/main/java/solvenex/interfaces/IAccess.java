/*
 * Contract for a module that is set up and torn down, supplies handlers and is given a pusher.
 */
package solvenex.interfaces;

import java.util.Map;

public interface IAccess {
	boolean Inite(Map<String, String> infomap);
	boolean UInite();
	Map<String, IHandler> getHandlers();
	boolean setPusher(IPusher pusher);
}
