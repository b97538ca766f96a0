package android.sub.FileAbout;

import android.sub.Interface.Interfaces.IFileResponse;
import android.sub.PrivateInterface.HHandler;
import android.sub.PrivateInterface.MHandler;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IPusher;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that holds the file-response handlers keyed by their flag strings, along with the
 * application's IFileResponse callback and pusher.
 */
public class FileResponseHolder implements MHandler{

    private static final String LogTag = "ZALTALIX";
    
    /**
     * Created eagerly, so every handler is registered before getInstance can return.
     */
    private static final FileResponseHolder instance = new FileResponseHolder();
    
    private FileResponseHolder(){
        // The map must exist before inite, which fills it.
        handlermap = new HashMap<String, IHandler>();
        inite();
    }
    
    public static FileResponseHolder getInstance()
    {
        return instance;
    }
    
    private IFileResponse fileResponse = null;
    
    public void setFileResponse(IFileResponse response)
    {
        fileResponse = response;
    }
    
    public IFileResponse getFileResponse()
    {
        return fileResponse;
    }
    
    private Map<String, IHandler> handlermap = null;
    
    @Override
    public Map<String, IHandler> getHandlers() {
        return handlermap;
    }

    @Override
    public IPusher getPusher() {
        return pusher;
    }

    private IPusher pusher = null;
    
    @Override
    public void setPusher(IPusher pusher) {
        this.pusher = pusher;
    }
    
    /**
     * Each handler is stored under its own getFlag(). Two handlers that return the same flag would
     * leave only the later one registered.
     */
    private void inite()
    {
        HHandler handler = null;

        handler = new NormalFileRecvResponseHandler();
        handlermap.put(handler.getFlag(), handler);

        handler = new NormalFileSendResponseHandler();
        handlermap.put(handler.getFlag(), handler);
        
        handler = new OfflineFileInviteResponseHandler();
        handlermap.put(handler.getFlag(), handler);
        
        handler = new OfflineFileNotifyHandler();
        handlermap.put(handler.getFlag(), handler);
        
        handler = new OfflineFileRecvResultHandler();
        handlermap.put(handler.getFlag(), handler);
        
        handler = new UploadFileResponseHandler();
        handlermap.put(handler.getFlag(), handler);
        
        handler = new DownloadFileResponseHandler();
        handlermap.put(handler.getFlag(), handler);
        
        handler = new FileTransProcessHandler();
        handlermap.put(handler.getFlag(), handler);
        
        handler = new FileRecvProcessHandler();
        handlermap.put(handler.getFlag(), handler);
        
        handler = new FileInviteCanselHandler();
        handlermap.put(handler.getFlag(), handler);
    }
    
}
