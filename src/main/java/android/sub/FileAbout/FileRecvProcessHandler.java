package android.sub.FileAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

/**
 * Records receive progress for one file in the RecvIndex singleton.
 */
public class FileRecvProcessHandler implements HHandler {

    private final static String LogTag = "FileAbout";
    
    
    @Override
    public String getFlag() {
        return "FileRecvProcess";
    }

    @Override
    public boolean HandleMsg(IMessage msg) {
        
        String fileid = msg.getString(GeneralField.FileID.s());
        String transbytes = msg.getString("TransBytes");
        
        // Both fields must be non-empty, or nothing is recorded and false is returned.
        if (fileid.length() == 0 || transbytes.length() == 0) {
            LogWriterProvider.getLogWriter().e(LogTag, "FileRecvProcess::fileid is null");
            return false;
        }

        // The file ID and byte count are stored before IncrIndex so the new index reflects this
        // update.
        RecvIndex.getInstance().setFileID(fileid);
        RecvIndex.getInstance().setTransBytes(transbytes);
        RecvIndex.getInstance().IncrIndex();
        return true;
    }

}
