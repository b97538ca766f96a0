/*
 * Handles the final result of an avatar upload. On success it derives a new avatar id from the
 * server file id and the local file extension and reports it to the user response. It then asks
 * the user request to update the user's Avatar field. A message still carrying a TransProcess
 * value returns true untouched. On failure the result text is passed as ErrorInfo.
 */
package android.sub.UserAbout;

import android.sub.Interface.Interfaces;
import android.sub.PrivateInterface;
import android.sub.PubStruct;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

public class UserAvatarUploadResponseHandler implements PrivateInterface.HHandler{

    private static final String TAG = "UserAbout";

    public UserAvatarUploadResponseHandler() {
    }

    private MessageProvider messageProvider = new MessageProvider() ;

    public boolean HandleMsg(IMessage msg) {
        if (msg.getString(Interfaces.GeneralField.TransProcess.s()).isEmpty()){
            String filename = msg.getString(Interfaces.GeneralField.FileName.s()) ;
            String fileid = msg.getString(Interfaces.GeneralField.FileID.s()) ;
            // Name and id are checked before the result, so a failed upload that lacks either one
            // also returns false and gets no failure callback.
            if (filename.length() == 0 || fileid.length() == 0){
                LogWriterProvider.getLogWriter().e(TAG,"UserAvatarUploadResponse::filename or fileid is null") ;
                return false ;
            }
            String result = msg.getString(Interfaces.GeneralField.Result.s()) ;
            IMessage upmsg = messageProvider.createMessage() ;
            if (result.compareToIgnoreCase("OK") == 0){
                // The new id is fileid plus the extension, for example "123" + ".jpg" gives
                // "123.jpg". A filename with no '.' has no extension, so the id is fileid alone.
                String fileextraname = filename.lastIndexOf(".") == -1 ? "" : filename.substring(filename.lastIndexOf(".")) ;
                String newavatarid = fileid+fileextraname ;
                IMessage curmsg = messageProvider.createMessage() ;
                // The UserInfo wraps a fresh message holding no other fields, so the modify
                // request built from it sets only Avatar.
                PubStruct.UserInfo ui = new PubStruct.UserInfo(curmsg) ;
                ui.set("Avatar",newavatarid);
                upmsg.setString("Avatar",newavatarid);
                // The success callback runs before the modify request is sent, so it fires even if
                // that request later fails.
                UserInstanceHolder.getInstance().getUserResponse().OnUserAvatarUploadOK(upmsg);
                UserInstanceHolder.getInstance().getUserRequest().ModifyUserInfo(ui);
            }else{
                upmsg.setString(Interfaces.GeneralField.ErrorInfo.s(), result);
                UserInstanceHolder.getInstance().getUserResponse().OnUserAvatarUploadFailed(upmsg);
            }
        }
        return true ;
    }

    public String getFlag(){
        return "UserAvatarUploadResponse";
    }

}
