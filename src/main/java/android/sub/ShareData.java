/*
 * Keeps process-wide session state in one eagerly created singleton: login credentials, the
 * current user record, session and login IDs, public, audio, video and media endpoint settings,
 * audio/video session maps, and local storage directories. Most members are plain getters and
 * setters with no synchronisation. The directory setters create their folder before storing the
 * path. The field-name arrays list which `PubStruct` keys make up user, friend and group records.
 */
package android.sub;

import solvenex.interfaces.IMessage;
import solvenex.interfaces.MessageProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShareData {
	private static ShareData dataInstance = new ShareData();

	public static ShareData getInstance() {
		return dataInstance;
	}

	/**
	 * Builds a default user record over a fresh message with preset `Name` and `Avatar`, so
	 * `getUserInfo` is non-null before `setUserInfo` is called.
	 */
	private ShareData() {
		// for field init
		userinfo = new PubStruct.UserInfo((new MessageProvider()).createMessage());
		userinfo.set(PubStruct.UserInfo.Name, "1234");
		userinfo.set(PubStruct.UserInfo.Avatar, "D4C96CB3-850E7C07.jpg");
	}

	/**
	 * Empty strings until set, unlike the credential fields further down, which start as null.
	 */
	private String PublicIP = "";
	private String PublicPort = "";
	
	// for audio/video
	private String AudioIP = "192.168.0.111";
	private String AudioPort = "11111";
	private String VideoIP = "192.168.0.111";
	private String VideoPort = "11113";
	private String AudioSSRC = "";
	private String VideoSSRC = "";
	private String ListenVPort = "4004";
	private String ListenAPort = "4006";
	private String MPVIP = "";
	private String MPVPort = "";
	private String MPAIP = "";
	private String MPAPort = "";
	
	/**
	 * Both session maps are plain `HashMap`s returned by reference, so callers add and remove
	 * entries directly on this shared state.
	 */
	private Map<String, IMessage> ASessionMap = new HashMap<String, IMessage>();
	
	private Map<String, IMessage> VSessionMap = new HashMap<String, IMessage>();
	
	/**
	 * Each getter returns the array itself, so a caller that changes an element changes the list
	 * for all users.
	 */
	private String []userinfoField = {PubStruct.UserInfo.Name, PubStruct.UserInfo.UserID, PubStruct.UserInfo.Account,
			PubStruct.UserInfo.PassWord, PubStruct.UserInfo.Age, PubStruct.UserInfo.Sex, PubStruct.UserInfo.Avatar,
			PubStruct.UserInfo.Sign, PubStruct.UserInfo.UpdateTime, PubStruct.UserInfo.Province, 
			PubStruct.UserInfo.City, PubStruct.UserInfo.InsertTime };
	
	private String []friendinfoField = {PubStruct.FriendInfo.FriendUserID, PubStruct.FriendInfo.FriendGroupID,
			PubStruct.FriendInfo.FriendRankID, PubStruct.FriendInfo.FriendAuth, PubStruct.FriendInfo.FriendRemarkName,
			PubStruct.FriendInfo.FriendTelephone, PubStruct.FriendInfo.FriendDesc};
	
	/**
	 * Six of the seven `GroupInfo` keys; `LastUpDateTime` is left out.
	 */
	private String []groupinfoField = {PubStruct.GroupInfo.GroupID, PubStruct.GroupInfo.GroupName,
			PubStruct.GroupInfo.CreatorID, PubStruct.GroupInfo.CreateTime, PubStruct.GroupInfo.GroupBoard,
			PubStruct.GroupInfo.MaxMember};
	public String[] getGroupInfoField() {
		return groupinfoField;
	}
	public String[] getFriendInfoField() {
		return friendinfoField;
	}
	public String[] getUserInfoField() {
		return userinfoField;
	}
	public Map<String, IMessage> getASessionMap()
	{
		return ASessionMap;
	}
	
	public Map<String, IMessage> getVSessionMap()
	{
		return VSessionMap;
	}
	
	public void setAudioIP(String ip)
	{
		AudioIP = ip;
	}
	
	public String getAudioIP()
	{
		return AudioIP;
	}
		
	public void setAudioPort(String port)
	{
		AudioPort = port;
	}
	
	public String getAudioPort()
	{
		return AudioPort;
	}
	
	public void setVideoIP(String ip)
	{
		VideoIP = ip;
	}
	
	public String getVideoIP()
	{
		return VideoIP;
	}
			
	public void setVideoPort(String port)
	{
		VideoPort = port;
	}
	
	public String getVideoPort()
	{
		return VideoPort;
	}
	
	public void setAudioSSRC(String ssrc)
	{
		AudioSSRC = ssrc;
	}
	
	public String getAudioSSRC()
	{
		return AudioSSRC;
	}
	
	public void setVideoSSRC(String ssrc)
	{
		VideoSSRC = ssrc;
	}
	
	public String getVideoSSRC()
	{
		return VideoSSRC;
	}
	
	public void setListenVPort(String port)
	{
		ListenVPort = port;
	}
	
	public String getListenVPort()
	{
		return ListenVPort;
	}
	
	public void setListenAPort(String port)
	{
		ListenAPort = port;
	}
	
	public String getListenAPort()
	{
		return ListenAPort;
	}
	
	public void setMPVIP(String ip)
	{
		MPVIP = ip;
	}
	
	public String getMPVIP()
	{
		return MPVIP;
	}
	
	public void setMPVPort(String port)
	{
		MPVPort = port;
	}
	
	public String getMPVPort()
	{
		return MPVPort;
	}
	
	public void setMPAIP(String ip)
	{
		MPAIP = ip;
	}
	
	public String getMPAIP()
	{
		return MPAIP;
	}
	
	public void setMPAPort(String port)
	{
		MPAPort = port;
	}
	
	public String getMPAPort()
	{
		return MPAPort;
	}

	// Set my public IP
	public void setPublicIp(String ip) {
		this.PublicIP = ip;
	}

	public String getPublicIP() {
		return this.PublicIP;
	}

	// set my public port
	public void setPublicPort(String port) {
		this.PublicPort = port;
	}

	public String getPublicPort() {
		return this.PublicPort;
	}

	/**
	 * Null until set, since these fields have no initialiser.
	 */
	private String UserAccount;
	private String PassWord;
	private String UserID;

	public void setUserAccount(String useraccount) {
		this.UserAccount = useraccount;
	}

	public String getUserAccount() {
		return this.UserAccount;
	}

	public void setPassWord(String password) {
		this.PassWord = password;
	}

	public String getPassWord() {
		return this.PassWord;
	}

	private PubStruct.UserInfo userinfo;

	public void setUserID(String userid) {
		this.UserID = userid;
	}

	public void setUserInfo(PubStruct.UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getUserID() {
		return this.UserID;
	}

	private String LoginMsgID;

	/**
	 * Creates a new random UUID on every call and overwrites the stored one, so two calls return
	 * different IDs.
	 */
	public String getLoginMsgID() {
		this.LoginMsgID = UUID.randomUUID().toString();
		return this.LoginMsgID;
	}

	public PubStruct.UserInfo getUserInfo() {
		return this.userinfo;
	}
	
	/**
	 * Null until `setSessionID` is called.
	 */
	private String SessionID;
	
	public String getSessionID() {
		return this.SessionID;
	}

	public void setSessionID(String sessionid) {
		this.SessionID = sessionid;
	}
	
	/**
	 * Empty until set.
	 */
	private String localFileTransIP = "";
	private String localFileTransPort = "";

	public String getLocalFileTransIP() {
		return localFileTransIP;
	}

	public String getLocalFileTransPort() {
		return localFileTransPort;
	}

	public void setLocalFileTransIP(String ip) {
		localFileTransIP = ip;
	}

	public void setLocalFileTransPort(String port) {
		localFileTransPort = port;
	}

	private String baseChatFilePath = "";

	public String getChatFileBasePath() {
		return this.baseChatFilePath;
	}

	/**
	 * `mkdirs` also creates missing parent folders; its result is not checked, so the path is
	 * stored even if creation fails. The other path setters below work the same way.
	 */
	public void setChatFileBasePath(String basePath) {
		File file = new File(basePath);
		if (file.exists() == false)
			file.mkdirs();
		baseChatFilePath = basePath;
	}

	private String userAvatarFilePath = "";

	public String getUserAvatarFilePath() {
		return this.userAvatarFilePath;
	}

	public void setUserAvatarFilePath(String basePath) {
		File file = new File(basePath);
		if (file.exists() == false)
			file.mkdirs();
		userAvatarFilePath = basePath;
	}

	private String ImagesPath = "";

	public String getImagePath() {
		return this.ImagesPath;
	}

	public void setImagesPath(String basePath) {
		File file = new File(basePath);
		if (file.exists() == false)
			file.mkdirs();
		ImagesPath = basePath;
	}

	private String AudioPath = "";

	public String getAudioPath() {
		return this.AudioPath;
	}

	public void setAudioPath(String basePath) {
		File file = new File(basePath);
		if (file.exists() == false)
			file.mkdirs();
		AudioPath = basePath;
	}

	private String VideoPath = "";

	public String getVideoPath() {
		return this.VideoPath;
	}

	public void setVideoPath(String basePath) {
		File file = new File(basePath);
		if (file.exists() == false)
			file.mkdirs();
		VideoPath = basePath;
	}

	private String FilePath = "";

	public String getFilePath() {
		return this.FilePath;
	}

	public void setFilePath(String basePath) {
		File file = new File(basePath);
		if (file.exists() == false)
			file.mkdirs();
		FilePath = basePath;
	}

	/**
	 * Starts at 0 until `setInternal` is called.
	 */
	private long Internal = 0;

	public long getInternal() {
		return this.Internal;
	}

	public void setInternal(long in) {
		Internal = in;
	}
}
