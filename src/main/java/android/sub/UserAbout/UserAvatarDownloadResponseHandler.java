/*
 * Turns the final result of an avatar download into a success or failure callback on the user
 * response held by UserInstanceHolder. A message with a non-empty TransProcess field is ignored
 * and returns true. On success, a new message is built with the full file path and the user id,
 * which is read from the OtherFileInfo field.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

public class UserAvatarDownloadResponseHandler implements PrivateInterface.HHandler{

    private static final String TAG = "UserAbout";

    public UserAvatarDownloadResponseHandler() {
    }
    private MessageProvider messageProvider = new MessageProvider() ;

    public boolean HandleMsg(IMessage msg) {
        if (msg.getString(Interfaces.GeneralField.TransProcess.s()).isEmpty()){
            String result = msg.getString(Interfaces.GeneralField.Result.s()) ;
            IMessage upmsg = messageProvider.createMessage() ;
            // The match ignores case; any other value, including an empty one, is passed as
            // ErrorInfo to the failure callback.
            if (result.compareToIgnoreCase("OK") == 0){
                String filepath = msg.getString(Interfaces.GeneralField.FileName.s()) ;
                String userid = msg.getString(Interfaces.GeneralField.OtherFileInfo.s()) ;
                // This is the only path that returns false.
                if (filepath.length() == 0 || userid.length() == 0){
                    LogWriterProvider.getLogWriter().e(TAG,"UserAvatarDownloadResponse:: filepath or userid is null") ;
                    return false ;
                }
                // Only the part after the last '/' is compared. For example,
                // "/a/b/DefaultAvatar.jpg" returns true with no callback, while a bare
                // "DefaultAvatar.jpg" with no '/' still goes on to the success callback.
                int index = filepath.lastIndexOf("/");
                if (index != -1){
                    String filename = filepath.substring(index+1,filepath.length()) ;
                    if (filename.compareToIgnoreCase("DefaultAvatar.jpg") == 0){
                        return true ;
                    }
                }
                upmsg.setString(Interfaces.GeneralField.FileFullName.s(),filepath) ;
                upmsg.setString(Interfaces.GeneralField.UserID.s(),userid) ;
                UserInstanceHolder.getInstance().getUserResponse().OnUserAvatarDownloadOK(upmsg);
            }else{
                upmsg.setString(Interfaces.GeneralField.ErrorInfo.s(),result);
                UserInstanceHolder.getInstance().getUserResponse().OnUserAvatarDownloadFailed(upmsg);
            }
        }
        return true ;
    }

    public String getFlag(){
        return "UserAvatarDownloadResponse";
    }
}
