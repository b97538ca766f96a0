/*
 * Builds and holds the SDK's single runtime: `Init` loads the properties file into `infomap` and
 * creates a `MessageDispatcher`. It then gives the dispatcher's pusher to every module (login,
 * chat, file service, file request, user, group, audio, video, `MPClient`) and registers each
 * module's handler map with the dispatcher. After wiring, it stores the configured Identity and
 * pushes two module-ready messages through the same pusher. The request getters hand out the
 * objects built in `Init`, and the response setters attach listeners to the module holder
 * singletons. `Init` must finish before `getLoginInstance`, `getChatInstance` or `getFileinstance`
 * return non-null values, and `UInit` stops the dispatcher and `MPClient`.
 */
package android.sub;

import android.sub.AudioAbout.AudioInstanceHolder;
import android.sub.ChatModule.Chat;
import android.sub.ChatModule.ChatResponseHolder;
import android.sub.FileAbout.FileReq;
import android.sub.FileAbout.FileResponseHolder;
import android.sub.FileAbout.FileService;
import android.sub.GroupAbout.GroupInstanceHolder;
import android.sub.Interface.Interfaces;
import android.sub.LoginModule.Login;
import android.sub.LoginModule.LoginResponseHolder;
import android.sub.UserAbout.UserInstanceHolder;
import android.sub.VideoAbout.VideoInstanceHolder;

import zaltalix.mpclient.MPClient;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.IPusher;
import solvenex.interfaces.LogWriterProvider;
import solvenex.interfaces.MessageProvider;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import msgdispatcher.MessageDispatcher;

public class InstanceHolder {

	private static final String LogTag = "ZALTALIX";

	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance.
	 */
	private static InstanceHolder instance = new InstanceHolder();

	private InstanceHolder() {
	}

	public static InstanceHolder getInstance() {
		return instance;
	}

	/**
	 * Factory used at the end of `Init` to create the `FileModule` and `MPClientModule` messages.
	 */
	private MessageProvider mp = new MessageProvider();
	
	/**
	 * Filled from the properties file in `Init`, then handed to both `md.Inite` and
	 * `mpclient.Inite`; the Identity value is read back from it afterwards.
	 */
	private Map<String, String> infomap = new HashMap<String, String>();

	/**
	 * Null until `Init` runs; `UInit` checks for null, so calling it before `Init` only returns 0.
	 */
	private MessageDispatcher md = null;

	private MPClient mpclient = null;

	private IPusher pusher = null;

	/**
	 * The request instances stay null until `Init` reaches their step; if `Init` returns -1 early,
	 * they keep whatever they held before.
	 */
	private Interfaces.ILoginRequest loginInstance = null;

	private LoginResponseHolder loginResponseHolder = null;

	private Interfaces.IChatRequest chatInstance = null;

	private ChatResponseHolder chatResponseHolder = null;

	private FileService fileService = null;

	private FileResponseHolder fileResponseHolder = null;

	private Interfaces.IFileRequest fileInstance = null;

	/**
	 * 初始化SDK。Init之后才可以去拿到具体可用的Request实例。
	 * Response实例只是一些个监听者的类，和Request具体的实现无关。
	 * 
	 * @param path
	 *            配置文件路径，必须是可读写的路径。
	 * @param is
	 *            如果path文件不存在，则用这里传入的config.properties数据流来创建文件。
	 * @return 0 成功，-1 消息分发器初始化失败
	 */
	public int Init(String path, InputStream is) {

		LogWriterProvider.getLogWriter().i(LogTag,
				"inite path is: " + path);
		// Must run before any `MyProperties.Instance()` call, since `Instance()` returns null
		// until `inite` creates it.
		MyProperties.inite(path, is);
		// Copies every property into `infomap`; the next step places the chat file directory
		// beside the config file, e.g. path `/data/app/conf.properties` gives
		// `/data/app/ChatFiles`, created if it does not exist.
		MyProperties.Instance().getAll(infomap);

		// 设置本地文件传输的目录
		ShareData.getInstance().setChatFileBasePath(
				MyProperties.Instance().getLocalPath() + "/ChatFiles");

		// The holders are singletons, so a listener registered through `setLoginResponseInstance`
		// and the others reaches the same objects whether it is set before or after `Init`.
		loginResponseHolder = LoginResponseHolder.getInstance();
		chatResponseHolder = ChatResponseHolder.getInstance();
		fileResponseHolder = FileResponseHolder.getInstance();

		// A new dispatcher is created on each `Init` call, replacing any earlier one in `md`.
		md = new MessageDispatcher();
		// 初始化pusher和reciver，这个是核心初始化，其他都是为这个铺垫的。
		if (md.Inite(infomap) == false) {
			// Nothing has been wired yet at this point, so the request getters keep their earlier
			// values and no module has a pusher.
			return -1;
		}

		// 拿到pusher
		pusher = md.getPusher();

		// 创建LoginRequest实例
		LogWriterProvider.getLogWriter().i(LogTag, "before inite Login");
		Login login = new Login();
		// 传入pusher
		login.setPusher(pusher);
		loginInstance = login;
		loginResponseHolder.setPusher(pusher);
		// 拿到holder里面的所有handlers
		md.setHandlers(loginResponseHolder.getHandlers());
		LogWriterProvider.getLogWriter().i(LogTag, "after inite Login");
		LogWriterProvider.getLogWriter().i(LogTag, "before inite Chat");

		Chat chat = new Chat();
		chat.setPusher(pusher);
		chatInstance = chat;
		chatResponseHolder.setPusher(pusher);
		md.setHandlers(chatResponseHolder.getHandlers());
		LogWriterProvider.getLogWriter().i(LogTag, "after inite Chat");

		LogWriterProvider.getLogWriter().i(LogTag,
				"before inite FileService");
		// `FileService` is built before `FileReq` because `FileReq` receives it through
		// `setFileService`.
		fileService = new FileService();
		fileService.setPusher(pusher);
		md.setHandlers(fileService.getHandlers());
		LogWriterProvider.getLogWriter().i(LogTag, "after inite FileService");

		LogWriterProvider.getLogWriter().i(LogTag, "before inite FileReq");
		FileReq fr = new FileReq();
		fr.setPusher(pusher);
		fr.setFileService(fileService);
		fileInstance = fr;
		fileResponseHolder.setPusher(pusher);
		md.setHandlers(fileResponseHolder.getHandlers());
		LogWriterProvider.getLogWriter().i(LogTag, "after inite FileReq");
		
		LogWriterProvider.getLogWriter().i(LogTag, "before inite UserFriend");
		// The user, group, audio and video holders are singletons reached by static accessors;
		// here they only get the pusher and register their handlers.
		UserInstanceHolder.getInstance().setPusher(pusher);
		md.setHandlers(UserInstanceHolder.getInstance().getHandlers());
		LogWriterProvider.getLogWriter().i(LogTag, "after inite UserFriend");
		
		LogWriterProvider.getLogWriter().i(LogTag, "before inite GroupAbout");
		GroupInstanceHolder.GetInstance().setPusher(pusher);
		md.setHandlers(GroupInstanceHolder.GetInstance().getHandlers());
		LogWriterProvider.getLogWriter().i(LogTag, "after inite GroupAbout");
		
		LogWriterProvider.getLogWriter().i(LogTag, "before inite AudioAbout");
		AudioInstanceHolder.getInstance().setPusher(pusher);
		md.setHandlers(AudioInstanceHolder.getInstance().getHandlers());
		LogWriterProvider.getLogWriter().i(LogTag, "after inite AudioAbout");
		
		LogWriterProvider.getLogWriter().i(LogTag, "before inite VideoAbout");
		VideoInstanceHolder.getInstance().setPusher(pusher);
		md.setHandlers(VideoInstanceHolder.getInstance().getHandlers());
		LogWriterProvider.getLogWriter().i(LogTag, "after inite VideoAbout");

		mpclient = new MPClient();
		// A failed `MPClient` start is only logged: `Init` still registers its handlers, sets its
		// pusher and returns 0.
		if (mpclient.Inite(this.infomap) == false) {
			LogWriterProvider.getLogWriter().i(LogTag,
					"mpclient inite failed");
		}
		md.setHandlers(mpclient.getHandlers());
		
		// 设置pusher
		mpclient.setPusher(pusher);

		// `MyProperties.put` also rewrites the whole properties file; a missing or empty Identity
		// is only logged as an error.
		String identity = infomap.get("Identity");
		if (identity != null && identity.length() > 0)
			MyProperties.Instance().put("Identity", identity);
		else
			LogWriterProvider.getLogWriter().e(LogTag,
					"Can't get identity after init...");

		LogWriterProvider.getLogWriter().i(LogTag,
				"before PushMsg FileModule");
		// Sent last, after every module has its pusher and handlers, so these messages go out once
		// the whole dispatcher setup is done.
		IMessage msg = mp.createMessage("FileModule");
		pusher.PushMsg(msg);
		LogWriterProvider.getLogWriter().i(LogTag,
				"send MPClient module inite ok msg");

		IMessage mpclient_msg = mp.createMessage("MPClientModule");
		pusher.PushMsg(mpclient_msg);
		
		return 0;
	}

	/**
	 * Stops the message dispatcher with the modules it holds (XML messaging and files) and MPClient,
	 * so the SDK no longer sends or receives.
	 */
	public int UInit() {
		// Only the dispatcher and `MPClient` are stopped; the request fields keep their
		// references, and the method always returns 0.
		if (md != null)
			md.UInite();
		if (mpclient != null)
			mpclient.UInite();
		return 0;
	}

	/**
	 * 提供给外面使用的logreq实例，可以直接拿过来使用
	 * 
	 * @return
	 */
	public Interfaces.ILoginRequest getLoginInstance() {
		// Returns null until a successful `Init` has built the `Login` object.
		return loginInstance;
	}

	/**
	 * 设置loginresponse的实例
	 * 
	 * @param loginresponse
	 * @return
	 */
	public int setLoginResponseInstance(Interfaces.ILoginResponse loginresponse) {
		// Goes straight to the holder singleton, independent of `Init`; always returns 1.
		LoginResponseHolder.getInstance().setLoginResponse(loginresponse);
		return 1;
	}

	/**
	 * 提供给外面使用的chatreq实例，可以直接拿过来使用
	 * 
	 * @return
	 */
	public Interfaces.IChatRequest getChatInstance() {
		return chatInstance;
	}

	/**
	 * Returns the `FileReq` built in `Init`, which shares the `FileService` registered with the
	 * dispatcher.
	 */
	public Interfaces.IFileRequest getFileinstance() {
		return fileInstance;
	}

	/**
	 * 设置chatresponse的实例
	 * 
	 * @param chatresponse
	 * @return
	 */
	public int setChatResponseInstance(Interfaces.IChatResponse chatresponse) {
		ChatResponseHolder.getInstance().setChatResponse(chatresponse);
		return 1;
	}

	public int setFileResponseInstance(Interfaces.IFileResponse fileResponse) {
		FileResponseHolder.getInstance().setFileResponse(fileResponse);
		return 1;
	}
	
	/**
	 * 用户操作请求实例(增、删..)
	 * @return
	 */
	public Interfaces.IUserRequest getUserInstance()
	{
		// Fetched from the holder on each call rather than cached in a field, so it reflects
		// whatever that holder currently holds.
		return UserInstanceHolder.getInstance().getUserRequest();
	}
	
	/**
	 * 设置用户操作response实例
	 * @param userResponse
	 * @return
	 */
	public int setUserResponse(Interfaces.IUserResponse userResponse)
	{
		UserInstanceHolder.getInstance().setUserResponse(userResponse);
		return 1;
	}
	
	/**
	 * 群操作请求实例
	 * @return
	 */
	public Interfaces.IGroupRequest getGroupRequestInstance()
	{
		return GroupInstanceHolder.GetInstance().getGroupRequest();
	}
	
	/**
	 * 设置群操作response实例
	 * @param groupResponse
	 * @return
	 */
	public int setGroupResponse(Interfaces.IGroupResponse groupResponse)
	{
		GroupInstanceHolder.GetInstance().setGroupResponse(groupResponse);
		return 1;
	}
	
	/**
	 * 音频操作请求实例
	 * @return
	 */
	public Interfaces.IAudioRequest getAudioRequestInstance()
	{
		return AudioInstanceHolder.getInstance().getAudioRequest();
	}
	
	/**
	 * 设置音频response实例
	 * @param audioResponse
	 * @return
	 */
	public int setAudioResponse(Interfaces.IAudioResponse audioResponse)
	{
		AudioInstanceHolder.getInstance().setAudioResponse(audioResponse);
		return 1;
	}
	
	/**
	 * 视频操作请求实例
	 * @return
	 */
	public Interfaces.IVideoRequest getVideoRequestInstance()
	{
		return VideoInstanceHolder.getInstance().getVideoRequest();
	}
	
	/**
	 * 设置视频response实例
	 * @param videoResponse
	 * @return
	 */
	public int setVideoResponse(Interfaces.IVideoResponse videoResponse)
	{
		VideoInstanceHolder.getInstance().setVideoResponse(videoResponse);
		return 1;
	}
}
