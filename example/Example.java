/*
 * Example app: starts the SDK with the shipped config.properties, hands in response objects that
 * print every callback, registers the account named on the command line (a taken account is
 * fine), logs in with PreLogin (the SDK then sends EncryptLogin itself) and logs out.
 * Run it against the stand-ins: see README.md.
 */
import android.sub.InstanceHolder;
import android.sub.Interface.Interfaces;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Example {
	/**
	 * Callback names in arrival order. await takes them off in turn and discards any that do not
	 * match what it waits for.
	 */
	private static final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	public static void main(String[] args) throws Exception {
		// Both account and password are needed. With fewer than two arguments, the program prints
		// usage and returns before starting the SDK.
		if (args.length < 2) {
			System.out.println("usage: Example <account> <password>");
			return;
		}
		File dir = new File("target/example");
		dir.mkdirs();
		InstanceHolder sdk = InstanceHolder.getInstance();
		// Init gets a path under target/example and the classpath copy of config.properties.
		// getResourceAsStream yields null if that resource is absent.
		sdk.Init(new File(dir, "config.properties").getPath(), Example.class.getResourceAsStream("/config.properties"));

		// One proxy implements all seven response interfaces, so each setter below receives the
		// same object, and every callback runs the one handler.
		Object printer = Proxy.newProxyInstance(Example.class.getClassLoader(), new Class<?>[] {
				Interfaces.ILoginResponse.class, Interfaces.IChatResponse.class, Interfaces.IFileResponse.class,
				Interfaces.IUserResponse.class, Interfaces.IGroupResponse.class, Interfaces.IAudioResponse.class,
				Interfaces.IVideoResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] a) {
						System.out.println("== " + m.getName() + " " + Arrays.toString(a));
						// The name is queued after printing so that await can match it.
						calls.add(m.getName());
						// The Integer 0 is returned from every callback. Void callbacks ignore it.
						return 0;
					}
				});
		sdk.setLoginResponseInstance((Interfaces.ILoginResponse) printer);
		sdk.setChatResponseInstance((Interfaces.IChatResponse) printer);
		sdk.setFileResponseInstance((Interfaces.IFileResponse) printer);
		sdk.setUserResponse((Interfaces.IUserResponse) printer);
		sdk.setGroupResponse((Interfaces.IGroupResponse) printer);
		sdk.setAudioResponse((Interfaces.IAudioResponse) printer);
		sdk.setVideoResponse((Interfaces.IVideoResponse) printer);

		// The account and password are set under both the UserAccount/UserPassword and
		// UserName/PassWord keys, and the same msg is reused for PreLogin.
		IMessage msg = new MessageProvider().createMessage();
		msg.setString("UserAccount", args[0]);
		msg.setString("UserPassword", args[1]);
		msg.setString("UserName", args[0]);
		msg.setString("PassWord", args[1]);
		sdk.getLoginInstance().RegisterUser(msg);
		// Either outcome goes on to login, so a failed registration, such as for a taken account,
		// still logs in.
		await("OnRegisterOK", "OnRegisterFailed");
		sdk.getLoginInstance().PreLogin(msg);
		// This waits for the EncryptLogin result. Logout happens only on OnEncryptLoginOK;
		// otherwise the program goes straight to UInit.
		if (await("OnEncryptLoginOK", "OnEncryptLoginFailed").equals("OnEncryptLoginOK")) {
			sdk.getLoginInstance().LogOut(new MessageProvider().createMessage());
			await("OnLogOutOK", "OnLogOutFailed");
		}
		sdk.UInit();
		System.exit(0);
	}

	/**
	 * Each poll waits up to 10 seconds. A 10-second gap with no callback ends the program with
	 * status 1; non-matching names are dropped along the way.
	 */
	private static String await(String... names) throws InterruptedException {
		String call;
		while ((call = calls.poll(10, TimeUnit.SECONDS)) != null)
			if (Arrays.asList(names).contains(call))
				return call;
		System.out.println("no answer from the server");
		System.exit(1);
		// System.exit does not return; this line only satisfies the rule that a String method must
		// return.
		return null;
	}
}
