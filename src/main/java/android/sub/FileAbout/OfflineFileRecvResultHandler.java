/*
 * Handles the reply that reports the result of an offline file transfer. The Body XML, when
 * present, is flattened into the same message: each top-level child becomes a field named after
 * it. FileID and Result are then checked. The outcome goes to the file response callback from
 * FileResponseHolder. The method returns false on a parse error or a missing field, and true once
 * a callback has run.
 */
package android.sub.FileAbout;

import android.sub.PrivateInterface;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 离线文件发送结果应答处理类
 *
 */
public class OfflineFileRecvResultHandler implements PrivateInterface.HHandler {
	
	//标签名
	private static final String LogTag = "FileAbout";

	
	/**
	 * 离线文件发送结果应答处理方法
	 */
	@Override
	public boolean HandleMsg(IMessage Msg) {
		
		String body = Msg.getString("Body");
		
		// An empty Body skips parsing, so FileID and Result must then already be fields of the
		// incoming message.
		if (body.length() > 0) {
			
			try {
				
				Document  doc = DocumentHelper.parseText(body);
				Element   root = doc.getRootElement();
				Iterator<Element> i = root.elementIterator();
				
				while (i.hasNext()) {
					Element e = i.next();
					if (e.isTextOnly()) {
						// A text-only element is stored as its text, and an element with children
						// is stored as its whole XML string.
						Msg.setString(e.getName(), e.getStringValue());
					} else {
						Msg.setString(e.getName(), e.asXML());
					}
				}
				
			} catch (Exception ex) {
				LogWriterProvider.getLogWriter().i(LogTag, "In FileSendResult ParseText Body exception, the body is: " + body);
				// A body that fails to parse is logged in full and rejected, and no callback is
				// made.
				return false;
			}
		}
		
		String	fileid = Msg.getString("FileID");
		String	result = Msg.getString("Result");
		
		if ((fileid.length() == 0) || (result.length() == 0)) {
			return false;
		}
		// The match is case-insensitive, so "ok" and "Ok" also count as success.
		if (0 == result.compareToIgnoreCase("OK")) {
			//成功的处理
			FileResponseHolder.getInstance().getFileResponse().OnFileTransSuccess(Msg);
		} else {
			//失败的处理
			Msg.setString("info", result);
			// On failure the Result text is copied into "info" before the message is handed to the
			// error callback.
			FileResponseHolder.getInstance().getFileResponse().OnFileTransError(Msg);
		}
		
		return true;
	}
	
	/**
	 * 获取离线文件发送结果应答处理类名称
	 */
	@Override
	public String getFlag() {
		return "OfflineFileRecvResult";
	}

}
