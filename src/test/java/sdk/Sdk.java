package sdk;

import android.sub.InstanceHolder;
import android.sub.PubStruct;
import android.sub.Interface.Interfaces;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.StandIns;

/**
 * One SDK per test JVM, started as an app starts it, against the stand-ins started in this JVM.
 * A single recorder stands for every response object the app hands in.
 */
public class Sdk {
	public static final InstanceHolder sdk = InstanceHolder.getInstance();
	/**
	 * The one recorder shared by every test; SdkTest clears it before each.
	 */
	public static final Sdk calls = new Sdk();
	public static File dir;
	private static boolean started;
	private final List<Object[]> events = new ArrayList<Object[]>();
	private static int accounts;

	private static final java.util.Properties config = new java.util.Properties();

	/** The shipped config.properties, which the stand-ins listen on. */
	public static synchronized String config(String key) throws Exception {
		if (config.isEmpty())
			config.load(Sdk.class.getResourceAsStream("/config.properties"));
		return config.getProperty(key);
	}

	public static synchronized void start() throws Exception {
		// Each test class calls this; only the first call starts the servers and the SDK.
		if (started)
			return;
		started = true;
		StandIns.Start();
		dir = Files.createTempDirectory("sdk").toFile();
		Object recorder = Proxy.newProxyInstance(Sdk.class.getClassLoader(), new Class<?>[] {
				Interfaces.ILoginResponse.class, Interfaces.IChatResponse.class, Interfaces.IFileResponse.class,
				Interfaces.IUserResponse.class, Interfaces.IGroupResponse.class, Interfaces.IAudioResponse.class,
				Interfaces.IVideoResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						calls.record(m.getName(), args);
						// Every callback gets 0, which only fits callbacks declared void, int,
						// Integer, Number or Object.
						return 0;
					}
				});
		sdk.setLoginResponseInstance((Interfaces.ILoginResponse) recorder);
		sdk.setChatResponseInstance((Interfaces.IChatResponse) recorder);
		sdk.setFileResponseInstance((Interfaces.IFileResponse) recorder);
		sdk.setUserResponse((Interfaces.IUserResponse) recorder);
		sdk.setGroupResponse((Interfaces.IGroupResponse) recorder);
		sdk.setAudioResponse((Interfaces.IAudioResponse) recorder);
		sdk.setVideoResponse((Interfaces.IVideoResponse) recorder);
		// the listeners are handed in before Init, as an app may
		sdk.Init(new File(dir, "config.properties").getPath(), Sdk.class.getResourceAsStream("/config.properties"));
	}

	private synchronized void record(String name, Object[] args) {
		// Slot 0 is the method name and the arguments follow; a call without arguments gives one
		// slot.
		Object[] e = new Object[args == null ? 1 : args.length + 1];
		e[0] = name;
		if (args != null)
			System.arraycopy(args, 0, e, 1, args.length);
		events.add(e);
		// Wakes await and calledWithin, which wait on this object.
		notifyAll();
	}

	/** Takes the first call of name, waiting up to 10 s; returns its arguments after the name. */
	public synchronized Object[] await(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			for (Iterator<Object[]> it = events.iterator(); it.hasNext();) {
				Object[] e = it.next();
				if (e[0].equals(name)) {
					// Removing the call means two awaits of one name need two calls, taken in
					// arrival order.
					it.remove();
					return e;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new AssertionError("no " + name + " within 10 s");
			// wait can return early; the loop scans again and recomputes the time left.
			wait(left);
		}
	}

	/** The IMessage of the first call of name. */
	public IMessage awaitMsg(String name) throws InterruptedException {
		return (IMessage) await(name)[1];
	}

	/** Whether name is called within ms. */
	public boolean calledWithin(String name, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (this) {
			while (true) {
				// Unlike await, this leaves the call in place.
				for (Object[] e : events)
					if (e[0].equals(name))
						return true;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				wait(left);
			}
		}
	}

	public synchronized void clear() {
		events.clear();
	}

	public static IMessage msg(String... pairs) {
		IMessage m = new MessageProvider().createMessage();
		// Keys and values alternate; an odd count throws on the last key.
		for (int i = 0; i < pairs.length; i += 2)
			m.setString(pairs[i], pairs[i + 1]);
		return m;
	}

	/** A new account name for this JVM. */
	public static String account() {
		// The third call gives user3- and the last five digits of nanoTime; the counter keeps
		// names apart within one JVM.
		return "user" + (++accounts) + "-" + System.nanoTime() % 100000;
	}

	/** Registers an account (password "pw") and logs the SDK in with it; returns its UserID. */
	public static String login(String account) throws Exception {
		sdk.getLoginInstance().RegisterUser(msg("UserAccount", account, "UserPassword", "pw", "UserName", account));
		calls.await("OnRegisterOK");
		return signIn(account);
	}

	/** Logs the SDK in with PreLogin, after which it sends EncryptLogin itself; returns the UserID. */
	public static String signIn(String account) throws Exception {
		sdk.getLoginInstance().PreLogin(msg("UserAccount", account, "PassWord", "pw"));
		return ((PubStruct.UserInfo) calls.await("OnEncryptLoginOK")[2]).get("UserID");
	}

	/** A file of random bytes in the SDK's folder. */
	public static File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new java.util.Random().nextBytes(data);
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}
}
