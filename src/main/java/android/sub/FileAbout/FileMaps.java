package android.sub.FileAbout;

import solvenex.interfaces.IMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of file transfers keyed by file ID, with one map for sends and one for
 * receives. The maps are plain HashMaps with no synchronization.
 */
public class FileMaps {

    private static final FileMaps instance = new FileMaps();
    
    public static FileMaps getInstance(){
        return instance;
    }
    
    private FileMaps(){
        
    }
    
    public IMessage getSendFile(String fileID){
        return sendMap.get(fileID);
    }
    
    public IMessage getRecvFile(String fileID){
        return  recvMap.get(fileID);
    }
    
    /**
     * Always returns true; a second call with the same file ID replaces the earlier entry.
     */
    public boolean setSendFile(String fileID, IMessage fileInfo)
    {
        sendMap.put(fileID, fileInfo);
        return true;
    }
    
    public boolean setRecvFile(String fileID, IMessage fileInfo)
    {
        recvMap.put(fileID, fileInfo);
        return true;
    }
    
    public void removeSendFile(String fileID)
    {
        sendMap.remove(fileID);
    }
    
    public void removeRecvFile(String fileID)
    {
        recvMap.remove(fileID);
    }
    
    private Map<String, IMessage> sendMap = new HashMap<String, IMessage>();
    private Map<String, IMessage> recvMap = new HashMap<String, IMessage>();
    
}
