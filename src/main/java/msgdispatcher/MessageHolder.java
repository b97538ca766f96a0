/*
 * Holds the single queue through which modules push messages and the dispatcher thread takes them,
 * first in, first out.
 */
package msgdispatcher;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.MessageProvider;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageHolder implements IPusher {

	private static MessageHolder instance = new MessageHolder();
	public static MessageHolder getInstance(){
		return instance;
	}
	
	private MessageHolder(){};
	
	private BlockingQueue<IMessage> msgqueue = new LinkedBlockingQueue<IMessage>(); 
	private MessageProvider mp = new MessageProvider();
	
	@Override
	public boolean PushMsg( IMessage msg ) {
		try {
			// The queue is created without a capacity limit, so put does not wait for space; it
			// fails only if the caller is interrupted.
			this.msgqueue.put(msg);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// blocks until a message is available
	public IMessage PollMsg() {
		try {
			return msgqueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Sets again the interrupt status that take cleared, so the dispatcher loop sees it
			// and stops.
			Thread.currentThread().interrupt();
			return mp.createMessage("undefined");
		}
	}
}
