package android.sub.FileAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.IFileRequest;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface.MPusher;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.File;
import java.util.Random;

import org.dom4j.DocumentHelper;

/**
 * Builds file-transfer signalling as dom4j XML and pushes it through the pusher. Return codes are
 * 0 for sent, 1 for a missing required field and 2 for a missing file or unknown file ID.
 * setPusher must be called before any request method, because pusher starts as null.
 */
public class FileReq implements MPusher,IFileRequest {

    private static final String LogTag = "ZALTALIX";
    
    @Override
    public int FileInvite(IMessage params) {
        // Each check runs only while every earlier check passed, so the first empty field skips
        // the rest.
        boolean b = true;
        b = b && (params.getString(MsgField.ToUser.s()).length()>0);
        b = b && (params.getString("FileID").length()>0);
        b = b && (params.getString("FileFullName").length()>0);
        b = b && (params.getString("FileType").length()>0);
        
        if(!b)
            return 1;
        
        File f = new File(params.getString("FileFullName"));
        // Rejects directories and missing paths alike.
        if(!f.isFile() || !f.exists()){
            return 2;
        }
        
        // FileName and FileSize are written back into params, so the copy stored in FileMaps later
        // carries them.
        params.setString("FileName", f.getName());
        params.setString("FileSize", String.valueOf(f.length()));

        // An empty FromUser falls back to the logged-in user ID from ShareData.
        if (params.getString(MsgField.FromUser.s()).length() == 0) {
            params.setString(MsgField.FromUser.s(), ShareData.getInstance().getUserID());
        }
        
        LogWriterProvider.getLogWriter().i(LogTag, "FileInvite params cheack passed!");
        
        org.dom4j.Document doc = DocumentHelper.createDocument();
        
        doc.addElement("Message");
        org.dom4j.Element root = doc.getRootElement();
        
        // Any FileType other than "Offline", compared case-insensitively, is sent as an online
        // invite.
        if (params.getString("FileType").compareToIgnoreCase("Offline") == 0) {
            root.addElement(MsgField.MessageType.s()).addText("OfflineFileInvite");
        } else {
            root.addElement(MsgField.MessageType.s()).addText("OnlineFileInvite");
        }

        root.addElement(MsgField.FromUser.s()).addText(params.getString(MsgField.FromUser.s()));
        root.addElement(MsgField.ToUser.s()).addText(params.getString(MsgField.ToUser.s()));
        // The message ID is two random ints as 8-digit hex each, e.g. 0x1A2B3C4D and -1 give
        // "1A2B3C4D-FFFFFFFF". Negative ints print as their unsigned 32-bit form, so each half is
        // always 8 digits.
        root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X", rand.nextInt(),rand.nextInt()));

        org.dom4j.Element body = root.addElement(MsgField.Body.s());
        body.addElement("FileName").addText(params.getString("FileName"));
        // The size is read from the file again here, so it can differ from the FileSize stored
        // above if the file changed in between.
        body.addElement("FileSize").addText(String.valueOf(f.length()));
        body.addElement("FileType").addText(params.getString("FileType"));
        body.addElement("FileID").addText(params.getString("FileID"));
        
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        LogWriterProvider.getLogWriter().i(LogTag, "FileInvite SendXmlMessage");
        pusher.PushMsg(msg);
        
        // The send is registered only after the invite has been pushed, under the caller's FileID.
        // A later invite with the same ID replaces this entry.
        params.setString(GeneralField.ResponseType.s(), "NormalFileSendResponse");
        FileMaps.getInstance().setSendFile(params.getString("FileID"), params);
        
        return 0;
    }

    @Override
    public int FileInviteAccept(IMessage params) {
        boolean b = true;
        b = b && (params.getString("FileID").length()>0);
        b = b && (params.getString("FileFullName").length()>0);
        
        if(!b)
            return 1;
        
        IMessage fileinfo = FileMaps.getInstance().getRecvFile(params.getString("FileID"));
        
        if (fileinfo == null) {
            return 2;
        }
        
        String filepath = params.getString("FileFullName");
        String fileid = params.getString("FileID");
        String ssrc = fileinfo.getString("SSRC");
        // Reuses the inviter's SSRC only when it is exactly 8 characters; otherwise a fresh random
        // 8-hex-digit SSRC is made. The same value goes to both the service and the XML.
        if (ssrc.length() != 8) {
            ssrc = String.format("%08X",rand.nextInt());
        }
        
        IMessage msg = mp.createMessage("FileGetService");
        msg.setString("FileID", fileid);
        msg.setString("FileFullName", filepath);
        msg.setString("SSRC", ssrc);
        msg.setString(GeneralField.ResponseType.s(), "NormalFileRecvResponse");
        pusher.PushMsg(msg);
        
        org.dom4j.Document doc = DocumentHelper.createDocument(); 
        
        doc.addElement("Message");
        org.dom4j.Element root = doc.getRootElement();
        
        // Offline files are fetched through user "0" with an SSRC. Online files answer the
        // original sender with Result "Accept".
        if (fileinfo.getString("FileType").compareToIgnoreCase("Offline") == 0) {
            
            root.addElement(MsgField.MessageType.s()).addText("OfflineFileGet");
            root.addElement(MsgField.ToUser.s()).addText("0");

            org.dom4j.Element body = root.addElement(MsgField.Body.s());

            body.addElement("IP").addText(ShareData.getInstance().getLocalFileTransIP());
            body.addElement("Port").addText(ShareData.getInstance().getLocalFileTransPort());
            body.addElement("SSRC").addText(ssrc);
            body.addElement("FileID").addText(params.getString("FileID"));
            
        } else {
            root.addElement(MsgField.MessageType.s()).addText("OnlineFileInviteResponse");
            root.addElement(MsgField.ToUser.s()).addText(fileinfo.getString(MsgField.FromUser.s()));

            org.dom4j.Element body = root.addElement(MsgField.Body.s());

            body.addElement("IP").addText(ShareData.getInstance().getLocalFileTransIP());
            body.addElement("Port").addText(ShareData.getInstance().getLocalFileTransPort());
            body.addElement("Result").addText("Accept");
            body.addElement("FileID").addText(params.getString("FileID"));
        }

        root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
        root.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        
        IMessage signallingMsg = mp.createMessage("SendXmlMessage");
        signallingMsg.setString("XmlMessage", doc.asXML());
        pusher.PushMsg(signallingMsg);
        
        return 0;
    }

    @Override
    public int FileInviteRefuse(IMessage params) {
        boolean b = true;
        b = b && (params.getString("FileID").length()>0);

        if(!b)
            return 1;
        
        IMessage fileinfo = FileMaps.getInstance().getRecvFile(params.getString("FileID"));
        
        if (fileinfo == null) {
            return 2;
        }
        
        org.dom4j.Document doc = DocumentHelper.createDocument(); 
        
        doc.addElement("Message");
        org.dom4j.Element root = doc.getRootElement();

        if (fileinfo.getString("FileType").compareToIgnoreCase("Offline") == 0) {
            root.addElement("MessageType").addText("OfflineFileNotifyResponse");
            root.addElement("MessageID").addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
            root.addElement("FromUser").addText(ShareData.getInstance().getUserID());
            root.addElement("ToUser").addText("0");

            org.dom4j.Element body = root.addElement("Body");

            body.addElement("Result").addText("OK");
            body.addElement("FileID").addText(params.getString("FileID"));
            
        }else {
            root.addElement("MessageType").addText("OnlineFileInviteResponse");
            root.addElement("MessageID").addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
            root.addElement("FromUser").addText(ShareData.getInstance().getUserID());
            root.addElement("ToUser").addText(fileinfo.getString("FromUser"));

            org.dom4j.Element body = root.addElement("Body");
            body.addElement("Result").addText("Refuse");
            body.addElement("FileID").addText(params.getString("FileID"));
        } 
        
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        pusher.PushMsg(msg);
        
        return 0;
    }

    @Override
    public int FileInviteCansel(IMessage params) {
        boolean b = true;
        b = b && (params.getString("FileID").length()>0);

        if(!b)
            return 1;
        
        String fileid = params.getString("FileID");
        IMessage fileinfo = FileMaps.getInstance().getSendFile(fileid);
        
        if (fileinfo == null) {
            return 2;
        }
        
        sendFileMessage("FileInviteCansel", fileinfo.getString(MsgField.ToUser.s()), fileid);
        FileMaps.getInstance().removeSendFile(fileid);
        fileService.StopTrans(fileid, true);
        
        return 0;
    }

    @Override
    public int FileTransClose(IMessage params) {
        String fileid = params.getString("FileID");
        if (fileid.length() == 0)
            return 1;
        
        if (!fileService.StopTrans(fileid))
            return 2;
        
        // The other user is the invitee of a file this side sends, the inviter of one it receives.
        String touser = "";
        IMessage fileinfo = FileMaps.getInstance().getSendFile(fileid);
        if (fileinfo != null)
            touser = fileinfo.getString(MsgField.ToUser.s());
        else if ((fileinfo = FileMaps.getInstance().getRecvFile(fileid)) != null)
            touser = fileinfo.getString(MsgField.FromUser.s());
        
        sendFileMessage("FileTransClose", touser, fileid);
        return 0;
    }

    private void sendFileMessage(String type, String touser, String fileid) {
        org.dom4j.Document doc = DocumentHelper.createDocument();
        
        doc.addElement("Message");
        org.dom4j.Element root = doc.getRootElement();
        
        root.addElement(MsgField.MessageType.s()).addText(type);
        root.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        root.addElement(MsgField.ToUser.s()).addText(touser);
        root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
        root.addElement(MsgField.Body.s()).addElement("FileID").addText(fileid);
        
        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        pusher.PushMsg(msg);
    }

    @Override
    public int UploadFile(IMessage params) {
        boolean b = true;
        b = b && (params.getString("FileFullName").length() > 0);
        b = b && (params.getString("FileFor").length() > 0);
        b = b && (params.getString(GeneralField.ResponseType.s()).length() > 0);
        
        if (!b)
            return 1;
        
        // Generates an ID in the same 8-hex-8-hex form as message IDs when the caller gives none.
        // It is written into params, so the caller can read it back.
        if (params.getString("FileID").isEmpty()) {
            params.setString("FileID", String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
        }
        
        File f = new File(params.getString("FileFullName"));
        if (!f.isFile() || !f.exists()) {
            return 2;
        }

        params.setString("FileName", f.getName());
        params.setString("FileSize", String.valueOf(f.length()));

        if (params.getString(MsgField.FromUser.s()).length() == 0) {
            params.setString(MsgField.FromUser.s(), ShareData.getInstance().getUserID());
        }

        LogWriterProvider.getLogWriter().i(LogTag, "UploadFile params cheack passed!");
        
        org.dom4j.Document doc = DocumentHelper.createDocument();
        doc.addElement("Message");
        org.dom4j.Element root = doc.getRootElement();

        // Uploads always go out as an offline invite to user "0". FileFor is carried through to
        // the Body.
        root.addElement(MsgField.MessageType.s()).addText("OfflineFileInvite");
        root.addElement(MsgField.FromUser.s()).addText(params.getString(MsgField.FromUser.s()));
        root.addElement(MsgField.ToUser.s()).addText("0");
        root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));

        org.dom4j.Element body = root.addElement(MsgField.Body.s());
        body.addElement("FileName").addText(params.getString("FileName"));
        body.addElement("FileSize").addText(String.valueOf(f.length()));
        body.addElement("FileType").addText("Offline");
        body.addElement("FileID").addText(params.getString("FileID"));
        body.addElement("FileFor").addText(params.getString("FileFor"));

        IMessage msg = mp.createMessage("SendXmlMessage");
        msg.setString("XmlMessage", doc.asXML());
        LogWriterProvider.getLogWriter().i(LogTag, "UploadFile SendXmlMessage");
        pusher.PushMsg(msg);
        // The send is registered under the possibly generated FileID.
        FileMaps.getInstance().setSendFile(params.getString("FileID"), params);

        return 0;
    }

    @Override
    public int DownloadFile(IMessage params) {
        boolean b = true;
        b = b && (params.getString("FileID").length() > 0);
        b = b && (params.getString("FileFullName").length() > 0);
        b = b && (params.getString(GeneralField.ResponseType.s()).length() > 0);
        
        if (!b)
            return 1;
        FileMaps.getInstance().setRecvFile(params.getString("FileID"), params);
        
        String filepath = params.getString("FileFullName");
        String fileid = params.getString("FileID");
        String ssrc = String.format("%08X",rand.nextInt());
       
        IMessage msg = mp.createMessage("FileGetService");
        msg.setString("FileID", fileid);
        msg.setString("FileFullName", filepath);
        msg.setString("SSRC", ssrc);
        // The caller's ResponseType and OtherFileInfo are passed through unchanged to the service.
        msg.setString(GeneralField.ResponseType.s(), params.getString(GeneralField.ResponseType.s()));
        msg.setString("OtherFileInfo", params.getString("OtherFileInfo"));
        pusher.PushMsg(msg);
        
        org.dom4j.Document doc = DocumentHelper.createDocument();  
        
        doc.addElement("Message");
        org.dom4j.Element root = doc.getRootElement();
            
        root.addElement(MsgField.MessageType.s()).addText("OfflineFileGet");
        root.addElement(MsgField.ToUser.s()).addText("0");

        org.dom4j.Element body = root.addElement(MsgField.Body.s());

        body.addElement("IP").addText(ShareData.getInstance().getLocalFileTransIP());
        body.addElement("Port").addText(ShareData.getInstance().getLocalFileTransPort());
        body.addElement("SSRC").addText(ssrc);
        body.addElement("FileID").addText(params.getString("FileID"));
            
        root.addElement(MsgField.MessageID.s()).addText(String.format("%08X-%08X",rand.nextInt(),rand.nextInt()));
        root.addElement(MsgField.FromUser.s()).addText(ShareData.getInstance().getUserID());
        
        IMessage signallingMsg = mp.createMessage("SendXmlMessage");
        signallingMsg.setString("XmlMessage", doc.asXML());
        pusher.PushMsg(signallingMsg);
        
        return 0;
    }

    private IPusher pusher = null;
    
    @Override
    public void setPusher(IPusher pusher) {
        this.pusher = pusher;
    }
    
    private FileService fileService = null;
    
    public void setFileService(FileService fileService) {
        this.fileService = fileService;
    }
    
    private MessageProvider mp = new MessageProvider();
    private Random rand = new Random();
}
