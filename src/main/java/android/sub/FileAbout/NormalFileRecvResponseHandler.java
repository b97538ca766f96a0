/*
 * Reports the end of a download. For a result message without a progress value, it calls
 * OnFileTransSuccess or OnFileTransError according to Result, then sends an OfflineFileRecvResult
 * XML message back to the sender recorded in FileMaps for that FileID. The XML is wrapped in a
 * SendXmlMessage and pushed through FileResponseHolder's pusher.
 */
package android.sub.FileAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class NormalFileRecvResponseHandler implements PrivateInterface.HHandler {
	private static final String LogTag = "FileAbout";
	
	@Override
	public String getFlag() {
		return "NormalFileRecvResponse";
	}

	private MessageProvider 	mp = new MessageProvider();
	@Override
	public boolean HandleMsg(IMessage msg) 
	{
		// Messages carrying a TransProcess value, as progress notices do, skip all of this and
		// still return true.
		if( msg.getString(GeneralField.TransProcess.s()).isEmpty() )
		{
			String fileid = msg.getString("FileID");
			String result = msg.getString("Result");
			if( fileid.length() == 0 || result.length() == 0 )
				return false;
			// Result matches OK in any letter case; any other value goes to the error callback as
			// info.
			if( result.compareToIgnoreCase("OK") == 0 )
			{
				FileResponseHolder.getInstance().getFileResponse().OnFileTransSuccess(msg);
			}
			else
			{
				msg.setString("info",result);
				FileResponseHolder.getInstance().getFileResponse().OnFileTransError(msg);
			}
	
			// When the FileID is unknown, the callback has already run before this returns false;
			// only the reply is skipped.
			IMessage fileinfo = FileMaps.getInstance().getRecvFile(fileid);
			if( fileinfo == null )
				return false;
			Document doc = DocumentHelper.createDocument();
			doc.addElement( MsgField.MessageRoot.s() );
			Element root = doc.getRootElement();
			Element hitem;
	
			hitem = root.addElement( MsgField.MessageType.s() );
			hitem.addText( "OfflineFileRecvResult" );		//消息类型 文件接收结果
	
			hitem = root.addElement( MsgField.MessageID.s() );
			// Two random ints as eight hex digits each; for example, 42 and -1 give
			// "0000002A-FFFFFFFF".
			hitem.addText( String.format("%08X-%08X", rand.nextInt(), rand.nextInt() ) ); //消息ID
	
			hitem = root.addElement( MsgField.ToUser.s() );
			// The reply goes to the FromUser of the message stored for this FileID, which
			// OfflineFileNotifyHandler records.
			hitem.addText( fileinfo.getString( MsgField.FromUser.s() ) );
	
			hitem = root.addElement( MsgField.FromUser.s() );
			hitem.addText( ShareData.getInstance().getUserID() );
	
			// 消息体
			Element body = root.addElement( MsgField.Body.s() );
			hitem = body.addElement("Result");
			hitem.addText( result );
			hitem = body.addElement( "FileID" );
			hitem.addText( fileid );
	
			IMessage sendmsg = mp.createMessage("SendXmlMessage");
			sendmsg.setString("XmlMessage", doc.asXML());
			FileResponseHolder.getInstance().getPusher().PushMsg(sendmsg);
		}
		return true;
	}

	private Random rand = new Random();

}
