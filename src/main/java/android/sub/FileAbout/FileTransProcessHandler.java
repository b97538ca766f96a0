/*
 * Handles a FileTransProcess message without any request maps. It reads TransBytes and FileID from
 * the XML body, turns them into a percentage of the file's size from FileMaps, and passes FileID,
 * TransBytes, TotalBytes and the percentage to OnFileTransProccess. It returns true only when the
 * callback is reached without an exception.
 */
package android.sub.FileAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.text.DecimalFormat;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FileTransProcessHandler implements PrivateInterface.HHandler 
{
	private static final String LogTag = "FileAbout";

	@Override
	public String getFlag() 
	{
		return "FileTransProcess";
	}

	private MessageProvider 	mp = new MessageProvider();
	@Override
	public boolean HandleMsg(IMessage msg) 
	{
		String body = msg.getString( MsgField.Body.s() );//消息的body
		if( body.length() == 0 )
		{
			LogWriterProvider.getLogWriter().e(LogTag, "FileTransProcess::body is null");
			return false;
		}
		
		
		//开始解析 body
		try { 
			
			Document doc = DocumentHelper.parseText(body);
			Element root = doc.getRootElement();

			String transbytes = root.elementText("TransBytes");
			String fileid = root.elementText("FileID");
			// dom4j's elementText returns null for a missing element, so a missing TransBytes or
			// FileID throws here and is handled by the catch below, not by this check.
			if( transbytes.length()==0 || fileid.length()==0 ){
				LogWriterProvider.getLogWriter().e(LogTag, "FileTransProcess::transbytes or fileid is null ");
				return false;					
			}

			// 创建一个message，用来保存文件传输进度信息
			IMessage upmsg = mp.createMessage();
			
			// The total is FileSize rounded up to whole 1024s. FileSize 3000 gives (3000 + 1023) /
			// 1024 = 3, and TransBytes 1 then gives 33.33..., formatted as "33.3%".
			String totalbytes = Long.toString( ( Long.parseLong( FileMaps.getInstance().getSendFile(fileid).getString("FileSize") ) + 1023 ) / 1024 );
			float transprocess = Float.parseFloat(transbytes) / Float.parseFloat(totalbytes) * 100;
			DecimalFormat df = new DecimalFormat("0.0");
			String transproc = df.format(transprocess); 
			transproc+="%";  
			
			upmsg.setString(GeneralField.FileID.s(), fileid);
			upmsg.setString("TransBytes", transbytes);
			upmsg.setString("TotalBytes", totalbytes);
			upmsg.setString( GeneralField.TransProcess.s(),  transproc);

			//回调OnFileTransProccess()
			FileResponseHolder.getInstance().getFileResponse().OnFileTransProccess(upmsg);
		}
		catch(Exception e) 
		{ 
			// Any failure in parsing, the lookup or number conversion means no callback and a
			// false result.
			e.printStackTrace();		        	
			LogWriterProvider.getLogWriter().e( LogTag, "FileTransProcess::exception in parse body "+body );
			return false;		        	 
		}
		return true;
	}
}
