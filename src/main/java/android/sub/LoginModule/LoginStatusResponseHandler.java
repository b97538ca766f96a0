/*
 * Forwards each LoginStatusResponse message unchanged to the registered callback; its flag matches
 * the message name that Login.GetLoginState pushes.
 */
package android.sub.LoginModule;

import android.sub.PrivateInterface.HHandler;

import solvenex.interfaces.IMessage;

public class LoginStatusResponseHandler implements HHandler {

	@Override
	public boolean HandleMsg(IMessage msg) 
	{
		LoginResponseHolder.getInstance().getLoginResponse().LoginStatusResponse(msg);
		return true;
	}
	
	@Override
	public String getFlag() 
	{		
		return "LoginStatusResponse";
	}

}
