/*
 * Routes file-transfer messages by type. The constructor registers one anonymous handler per
 * message type in handlerMap, which getHandlers exposes. Each handler reads fields from the
 * incoming message and pushes a rewritten or new message through the pusher given to setPusher.
 * Upload requests are kept in sendResultMap and download requests in recvResultMap, both keyed by
 * FileID, so later result, progress and close messages that carry only a FileID can be matched
 * back to the original request's ResponseType, names and SSRC. Handlers read the pusher field when
 * they run, so it can be set after construction, as long as it is set before the first message.
 */
package android.sub.FileAbout;

import android.sub.Interface.Interfaces.GeneralField;
import android.sub.Interface.Interfaces.MsgField;
import android.sub.PrivateInterface;
import android.sub.ShareData;

import solvenex.interfaces.IHandler;
import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FileService implements PrivateInterface.MPusher , PrivateInterface.MHandler
	{	

	public FileService(){
		IHandler reghandler = new IHandler(){
		@Override
		public boolean HandleMsg(IMessage msg)
		{
			// An upload request needs FileID, FileFullName and ResponseType; if any of them is
			// empty, nothing is stored or pushed.
			String fileid = msg.getString("FileID");
			String filepath = msg.getString("FileFullName");
			String responseType = msg.getString(GeneralField.ResponseType.s());
			if( fileid.length() == 0 || filepath.length() == 0 || responseType.length() == 0 )
				return false;

			// The whole request is kept so FileSendResult, FileTransProcess and StopTrans can
			// later read its ResponseType, names and SSRC; the request itself is then retyped as
			// AddFileReader and forwarded.
			sendResultMap.put(fileid, msg);
			msg.setString("MessageType", "AddFileReader");
			if( pusher != null )
				return pusher.PushMsg(msg);
			else
				return false;
		}
		};
		handlerMap.put("FileSendService", reghandler );

		IHandler transHandler = new IHandler()
		{

			@Override
			public boolean HandleMsg(IMessage msg) {
				String body = msg.getString("Body");
				try {
					// Each direct child of the body root becomes a field of msg: text-only
					// elements by their text, others by their XML. This is how FileID below comes
					// from the body.
					Document doc = DocumentHelper.parseText(body);
					Element root = doc.getRootElement();
					Iterator<Element> i = root.elementIterator();
					while( i.hasNext() )
					{
						Element e = i.next();
						if( e.isTextOnly() )
						{
							msg.setString(e.getName(), e.getStringValue());
						}
						else{
							msg.setString(e.getName(), e.asXML());
						}
					}
				} catch (Exception e) {
					LogWriterProvider.getLogWriter().i("ZALTALIX", "In FileSendResult ParseText Body exception, the body is: " + body);
					return false;
				}
				
				String fileid = msg.getString("FileID");
				if( fileid.length() == 0 )
					return false;
				// Results for a FileID with no recorded upload request are dropped with false.
				IMessage fileinfo = sendResultMap.get(fileid);
				if( fileinfo == null )
					return false;
				String responseType = fileinfo.getString(GeneralField.ResponseType.s());
				if( responseType.length() == 0 )
					return false;
				// The result is readdressed to the ResponseType the requester chose and gets back
				// the file names from its request.
				msg.setString("MessageType", responseType);
				msg.setString("FileName", fileinfo.getString("FileName"));
				msg.setString("FileFullName", fileinfo.getString("FileFullName"));
				if( pusher != null )
					return pusher.PushMsg(msg);
				else
					return false;
			}
		};
		handlerMap.put("FileSendResult", transHandler);

		recvResultMap = new HashMap<String,IMessage>();
		IHandler regHandler = new IHandler(){
			@Override
			public boolean HandleMsg(IMessage msg)
			{
				// A download request also needs an SSRC, because StopTrans later removes the
				// writer by the SSRC stored with it.
				String fileid = msg.getString("FileID");
				String filepath = msg.getString("FileFullName");
				String responseType = msg.getString(GeneralField.ResponseType.s());
				String ssrc = msg.getString("SSRC");
				if( fileid.length() == 0 || filepath.length() == 0 || responseType.length() ==0 || ssrc.length() == 0 )
					return false;

				recvResultMap.put(fileid, msg);

				// A fresh AddFileWriter message carrying only these four fields is pushed, so
				// other fields of the request do not travel on.
				IMessage params = mp.createMessage("AddFileWriter");
				params.setString("FileID", fileid);
				params.setString("FileFullName", filepath);
				params.setString(GeneralField.ResponseType.s(), responseType);
				params.setString("SSRC", ssrc);
				LogWriterProvider.getLogWriter().i("ZALTALIX", params.toString() );
				if( pusher != null )
					return pusher.PushMsg(params);
				else
					return false;
			}
		};
		handlerMap.put("FileGetService", regHandler);
		
		IHandler recvResultHandler = new IHandler()
		{

			@Override
			public boolean HandleMsg(IMessage msg) {
				String fileid = msg.getString("FileID");
				
				if( fileid.length() == 0 )
					return false;
				IMessage fileinfo = recvResultMap.get(fileid);
				if( fileinfo == null )
					return false;
				
				// The stored request supplies the MessageType and OtherFileInfo; the push result
				// is ignored, and true is returned once a request is found.
				msg.setString("MessageType", fileinfo.getString(GeneralField.ResponseType.s()) );
				msg.setString("OtherFileInfo", fileinfo.getString("OtherFileInfo") );
				pusher.PushMsg(msg);
				return true;
			}
			
		};
		handlerMap.put("FileRecvResult", recvResultHandler);
		
		IHandler transProcessHandler = new IHandler(){
			@Override
			public boolean HandleMsg(IMessage msg) 
			{
				String body = msg.getString( MsgField.Body.s() );
				if( body.length() == 0 )
				{
					LogWriterProvider.getLogWriter().e(LogTag, "FileTransProcess::body is null");
					return false;
				}
				
				try { 
					
					Document doc = DocumentHelper.parseText(body);
					Element root = doc.getRootElement();

					String transbytes = root.elementText("TransBytes");
					String fileid = root.elementText("FileID");
					if( transbytes.length()==0 || fileid.length()==0 ){
						LogWriterProvider.getLogWriter().e(LogTag, "FileTransProcess::transbytes or fileid is null ");
						return false;					
					}

					IMessage upmsg = mp.createMessage();

					// FileSize from FileMaps is rounded up to whole 1024s. For FileSize 5000,
					// (5000 + 1023) / 1024 = 5, and TransBytes 2 then gives 2 / 5 * 100 = 40,
					// formatted as "40.0%". A FileSize of 0 gives a total of 0, and the float
					// division then yields Infinity or NaN rather than throwing.
					String totalbytes = Long.toString( ( Long.parseLong( FileMaps.getInstance().getSendFile(fileid).getString("FileSize") ) + 1023 ) / 1024 );
					float transprocess = Float.parseFloat(transbytes) / Float.parseFloat(totalbytes) * 100;
					DecimalFormat df = new DecimalFormat("0.0");
					String transproc = df.format(transprocess); 
					transproc+="%";  
					
					upmsg.setString(GeneralField.FileID.s(), fileid);
					upmsg.setString("TransBytes", transbytes);
					upmsg.setString("TotalBytes", totalbytes);
					upmsg.setString( GeneralField.TransProcess.s(),  transproc);


					// Progress goes to whichever requester holds this FileID, and to both when an
					// upload and a download share it, each under its own ResponseType.
					if(sendResultMap.containsKey(fileid))
					{
						IMessage fileinfo = sendResultMap.get(fileid);
						IMessage noticeMsg = mp.createMessage(fileinfo.getString(GeneralField.ResponseType.s()));
						noticeMsg.setString(GeneralField.FileID.s(), fileid);
						noticeMsg.setString("TransBytes", transbytes);
						noticeMsg.setString("TotalBytes", totalbytes);
						noticeMsg.setString( GeneralField.TransProcess.s(),  transproc);
						pusher.PushMsg(noticeMsg);
					}
					
					if(recvResultMap.containsKey(fileid))
					{
						IMessage fileinfo = recvResultMap.get(fileid);
						IMessage noticeMsg = mp.createMessage(fileinfo.getString(GeneralField.ResponseType.s()));
						noticeMsg.setString(GeneralField.FileID.s(), fileid);
						noticeMsg.setString("TransBytes", transbytes);
						noticeMsg.setString("TotalBytes", totalbytes);
						noticeMsg.setString("TransProcess", transproc);
						pusher.PushMsg(noticeMsg);
					}

					FileResponseHolder.getInstance().getFileResponse().OnFileTransProccess(upmsg);
				}
				catch(Exception e) 
				{ 
					// Any exception from parsing, the FileMaps lookup, number conversion or the
					// pushes lands here and returns false. OnFileTransProccess runs only when no
					// exception was thrown.
					e.printStackTrace();		        	
					LogWriterProvider.getLogWriter().e( LogTag, "FileTransProcess::exception in parse body "+body );
					return false;		        	 
				}
				return true;
			}
			
		};

		handlerMap.put("FileTransProcess", transProcessHandler);
		
		localIP = "";
		localPort = "";
		IHandler ipPortHandler = new IHandler(){

			@Override
			public boolean HandleMsg(IMessage msg) {
				String ip = msg.getString("IP");
				String port = msg.getString("Port");
				// IP and Port must both be non-empty; otherwise neither these fields nor ShareData
				// change.
				if( ip.length() == 0 || port.length() == 0 )
					return false;
				
				localIP = ip;
				localPort = port;
				
				ShareData.getInstance().setLocalFileTransIP(ip);
				ShareData.getInstance().setLocalFileTransPort(port);
				
				LogWriterProvider.getLogWriter().i(LogTag, "FileModuleIPAndPort : "+msg.toString() );
				
				return true;
				
			}
			
		};
		
		handlerMap.put("FileModuleIPAndPort", ipPortHandler);

		IHandler closeHandler = new IHandler(){

			@Override
			public boolean HandleMsg(IMessage msg) {
				String body = msg.getString( MsgField.Body.s() );
				try {
					// FileID is copied from the body into msg so OnFileTransClose sees it. Both
					// directions are stopped, and true is returned even when neither transfer
					// existed.
					msg.setString("FileID", DocumentHelper.parseText(body).getRootElement().elementText("FileID"));
				} catch (Exception e) {
					LogWriterProvider.getLogWriter().e(LogTag, "FileTransClose::exception in parse body "+body );
					return false;
				}
				StopTrans(msg.getString("FileID"));
				FileResponseHolder.getInstance().getFileResponse().OnFileTransClose(msg);
				return true;
			}
			
		};
		
		handlerMap.put("FileTransClose", closeHandler);

		// There is no pusher until setPusher is called. Handlers that test for null return false;
		// the others, and StopTrans, need the pusher set before they run.
		pusher = null;
	}
  	
	private static final String LogTag = "ZALTALIX";

	/**
	 * Stops this side's upload (reader) or download (writer) of fileid by the SSRC it was added
	 * with; a stopped download reports no result. Returns false when there is no such transfer.
	 */
	public boolean StopTrans(String fileid, boolean upload)
	{
		// An upload entry is only read, not removed, so later FileSendResult and progress messages
		// for it still resolve.
		IMessage fileinfo = upload ? sendResultMap.get(fileid) : recvResultMap.remove(fileid);
		if( fileinfo == null )
			return false;
		IMessage params = mp.createMessage(upload ? "RemoveFileReader" : "RemoveFileWriter");
		params.setString("SSRC", fileinfo.getString("SSRC"));
		pusher.PushMsg(params);
		return true;
	}

	/**
	 * Stops both this side's upload and its download of fileid; false when it has neither.
	 */
	public boolean StopTrans(String fileid)
	{
		// Both calls run before they are combined, so the download side is stopped even when the
		// upload side succeeds; writing || between the calls would skip it.
		boolean upload = StopTrans(fileid, true);
		boolean download = StopTrans(fileid, false);
		return upload || download;
	}

	@Override
	public Map<String, IHandler> getHandlers() {
		return handlerMap;
	}
	/**
	 * Field initializers run before the constructor body, so this map and sendResultMap already
	 * exist when the handlers are registered.
	 */
	private Map<String,IHandler> handlerMap = new HashMap<String,IHandler>();
	MessageProvider			mp = new MessageProvider();
	
	private Map<String,IMessage> sendResultMap = new HashMap<String,IMessage>();
	private Map<String,IMessage> recvResultMap;
	
	private String localIP;
	private String localPort;

	@Override
	public void setPusher(IPusher pusher) {
		this.pusher = pusher;
	}
  
	private IPusher pusher;

	@Override
	public IPusher getPusher() {
		return this.pusher;
	}

}
