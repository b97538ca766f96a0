/*
 * Parses a LoginResponse body and rewrites Result on the same message before passing it to the
 * registered ILoginResponse. A missing Result element becomes an error text. OK adds UserID to the
 * message and stores it in ShareData, and any other result is replaced by the ErrorInfo text.
 */
package android.sub.LoginModule;

import android.sub.PrivateInterface.HHandler;
import android.sub.ShareData;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.LogWriterProvider;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class LoginResponseHandler implements HHandler {
	private static final String LogTag = "ZALTALIX";
	@Override
	public boolean HandleMsg(IMessage msg) {
		try 
		{
			
			LogWriterProvider.getLogWriter().i(LogTag, "Body: "+msg.getString("Body"));
			Document doc = DocumentHelper.parseText(msg.getString("Body"));
		
			Element root= doc.getRootElement();
			// Result is compared case-sensitively here, unlike in EncryptLoginResponseHandler.
			Element e=root.element("Result");
			if (e==null)
			{
				msg.setString("Result","Error Xml from Server!");
			}
			else if (e.getText().compareTo("OK")==0)
			{
				msg.setString("Result","OK");
				String userid=root.element("UserID").getText();
				msg.setString("UserID",userid);
				ShareData.getInstance().setUserID(userid);
			}
			else 
			{
				String errorinfo=root.element("ErrorInfo").getText();
				msg.setString("Result",errorinfo);
			}
			LoginResponseHolder.getInstance().getLoginResponse().LoginResponse(msg);
				
			return true;
		}catch (DocumentException e) 
		{
			// Only XML parse errors are caught; they skip the callback and give false.
			e.printStackTrace();
		}
		return false;
	}

	private final String flag="LoginResponse";
	
	@Override
	public String getFlag() {
		return flag;
	}

}
