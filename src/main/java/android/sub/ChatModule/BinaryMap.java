/*
 * Keeps the file-transfer requests of this process, keyed by file ID. Chat stores upload and
 * download parameters here, and OnSendBinaryFileHandler and OnRecvBinaryFileHandler read them back
 * when a transfer finishes.
 */
package android.sub.ChatModule;

import solvenex.interfaces.IMessage;

import java.util.HashMap;
import java.util.Map;

public class BinaryMap {
	public static BinaryMap getInstance(){
		return instance;
	}
	
	private BinaryMap(){}
	
	/**
	 * Parameters of outgoing files; a second put under the same file ID replaces the first.
	 */
	private  Map<String,IMessage> sendMap = new HashMap<String,IMessage>();
	private  Map<String,IMessage> recvMap = new HashMap<String,IMessage>();
	public  IMessage getSendMsg(String fileid){
		return sendMap.get(fileid);
	}
	
	public  void setSendMsg(String fileid,IMessage msg){
		sendMap.put(fileid, msg);
	}
	
	public  IMessage getRecvMsg(String fileid){
		return recvMap.get(fileid);
	}
	
	public  void setRecvMsg(String fileid,IMessage msg){
		recvMap.put(fileid, msg);
	}
	
	public void removeSendMsg(String fileid){
		sendMap.remove(fileid);
	}
	
	public void removeRecvMsg(String fileid){
		recvMap.remove(fileid);
	}
	
	private static BinaryMap instance = new BinaryMap();
}
