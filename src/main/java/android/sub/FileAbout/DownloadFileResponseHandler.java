package android.sub.FileAbout;

import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

/**
 * Handles the "DownloadFileResponse" flag by logging the whole message; it does nothing else and
 * always reports success.
 */
public class DownloadFileResponseHandler implements HHandler {

    @Override
    public String getFlag() {
        return "DownloadFileResponse";
    }

    @Override
    public boolean HandleMsg(IMessage msg) 
    {
        LogWriterProvider.getLogWriter().i("DownloadFileResponseHandler", msg.toString());
        return true;
    }

}
