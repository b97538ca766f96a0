/*
 * Creates Message instances, either empty or with the MessageType field that the dispatcher routes
 * on.
 */
package solvenex.interfaces;

public class MessageProvider {
	
	public IMessage createMessage( String type ){
		IMessage msg = new Message();
		msg.setString("MessageType", type);
		return msg;
	}
	
	public IMessage createMessage(){
		return new Message();
	}
}
