package zaltalix.modulexmlmsg;

import solvenex.interfaces.IAccess;
import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;

import java.util.Map;

public class ModuleXmlMsg implements IAccess {
	private static final String LogTag = "SIGANLLINGMODULE";

	
	private XmlMsgRecver msgRecver = null;
	private XmlMsgSender msgSender = null;
	private DealerRunner runner = null;
	public boolean Inite(Map<String, String> config) {

		solvenex.interfaces.LogWriterProvider.getLogWriter().i(LogTag,
				"ModuleXmlMsg Inite Begin...");
		String ip = config.get("LoginIP");
		String port = config.get("LoginPort");
		if (ip == null || port == null) {
			solvenex.interfaces.LogWriterProvider
					.getLogWriter()
					.i(LogTag,
							"ModuleXmlMsg construct return false for ip or port is null");
			return false;
		}
		// Empty values are refused too; both checks return before any socket or thread is created.
		if (ip.length() <= 0 || port.length() <= 0) {
			solvenex.interfaces.LogWriterProvider
					.getLogWriter()
					.i(LogTag,
							"ModuleXmlMsg construct return false for ip or port length is 0");
			return false;
		}
		solvenex.interfaces.LogWriterProvider.getLogWriter().i(
				LogTag,
				"ModuleXmlMsg construct new DealerRunner! "+"tcp://" + ip + ":" + port);
		// A null or empty Identity makes the runner pick a random one, which is then written back
		// into config.
		this.runner = new DealerRunner("tcp://" + ip + ":" + port, config.get("Identity"));
		// handed on through the map, so that Init saves it for ReLogin
		config.put("Identity", this.runner.getIdentity());
		this.runner.start();

		solvenex.interfaces.LogWriterProvider.getLogWriter().i(LogTag,
				"ModuleXmlMsg construct new MsgRecver...");
		this.msgRecver = new XmlMsgRecver();
		this.msgRecver.start();

		solvenex.interfaces.LogWriterProvider.getLogWriter().i(LogTag,
				"ModuleXmlMsg construct new MsgSender...");
		this.msgSender = new XmlMsgSender();

		return true;
	}

	public boolean UInite() {

		if (this.msgRecver != null) {
			this.msgRecver.StopRun();
		}
		if (this.runner != null) {
			this.runner.StopRun();
		}
		return true;
	}

	/**
	 * Adds to the sender's own map, which it returns directly, so whatever the caller puts in the
	 * result also changes the sender's map.
	 */
	public Map<String, IHandler> getHandlers() {

		Map<String, IHandler> handlers = this.msgSender.getHandlers();
		handlers.put("Reconnect", reconnectHandler);
		return handlers;
	}

	public boolean setPusher(IPusher pusher) {
		this.msgRecver.setPusher(pusher);
		return true;
	}

	private IHandler reconnectHandler = new IHandler() {
		@Override
		public boolean HandleMsg(IMessage msg) {

			String ip = msg.getString("LoginIP");
			String port = msg.getString("LoginPort");

			// The reconnect only asks the runner; it switches sockets after its next poll, keeping
			// the same identity.
			if (ip.length() > 0 && port.length() > 0) {
				runner.reconnect("tcp://" + ip + ":" + port);
				return true;
			} else
				return false;
		}
	};

}
