/*
 * Declares the contract between the client messaging layer and its callers. Each feature area
 * (login, groups, users and friends, audio, video, chat, file transfer) has a request interface
 * for outgoing operations and a response interface of callbacks for results and server-pushed
 * notices. Nearly every method passes an IMessage, whose string fields are keyed by the names in
 * the MsgField and GeneralField enums. A group notice handler, for example, reads
 * MsgField.MessageID and MsgField.Body, calls IGroupResponse.OnUserNameInGroupChanged, then calls
 * IGroupRequest.GroupMessageACK with GeneralField.ConfirmID set.
 */
package android.sub.Interface;

import android.sub.PubStruct;

import solvenex.interfaces.IMessage;

import java.util.List;

/**
 * Acts only as a namespace; every contract type is a public nested interface or enum.
 */
public class Interfaces {
	/**
	 * Outgoing login operations; the int each returns is defined by the implementation, not here.
	 */
	public interface ILoginRequest {
		int RegisterUser(IMessage msg);

		int PreLogin(IMessage msg);

		int EncryptLogin(IMessage msg);

		int LogIn(IMessage msg);

		/**
		 * The only member here that maps a String to a String instead of taking an IMessage.
		 */
		String EncryptAlgorithm(String oriData);
		
		int LogOut(IMessage msg);

		int GetIPort(IMessage msg);

		int SetIPort(IMessage msg);

		int GetOfflineMessage(IMessage msg);

		/**
		 * ReLogin and GetLoginState take no message, so they must work from state the
		 * implementation already holds.
		 */
		int ReLogin();
		
		int GetLoginState();
	}

	/**
	 * Login callbacks; the success variants for register and encrypted login also get a parsed
	 * UserInfo besides the raw message.
	 */
	public interface ILoginResponse {
		int OnRegisterOK(IMessage msg, PubStruct.UserInfo userInfo);

		int OnRegisterFailed(IMessage msg);

		int OnPreLoginOK(IMessage msg);

		int OnPreLoginFailed(IMessage msg);

		int OnEncryptLoginOK(IMessage msg, PubStruct.UserInfo userInfo);

		int OnEncryptLoginFailed(IMessage msg);
		
		int LoginResponse(IMessage msg);

		int OnLogOutOK(IMessage msg);

		int OnLogOutFailed(IMessage msg);

		int OnRecvKickMsg(IMessage msg);

		int ReLoginResponse(IMessage msg);

		int LoginStatusResponse(IMessage msg);
	}

	/**
	 * Group callbacks, covering both replies to this client's own requests (OK/Failed pairs) and
	 * notices pushed about other members.
	 */
	public interface IGroupResponse {
		int OnCreateGroupOK(IMessage msg);

		int OnCreateGroupFailed(IMessage msg);

		int OnDismissGroupOK(IMessage msg);

		int OnDismissGroupFailed(IMessage msg);

		int OnDismissGroupToMembers(IMessage msg);

		int OnInviteJoinGroup(IMessage msg, PubStruct.GroupInfo groupInfo);
		
		int OnGroupMemberIn(IMessage msg);

		int OnKickUserOutGroupOK(IMessage msg);

		int OnKickUserOutGroupFailed(IMessage msg);

		int OnReceiveKickOutMsg(IMessage msg);

		int OnKickMemberOut(IMessage msg);

		/**
		 * Receives the group's details and its member list already parsed, alongside the raw
		 * message.
		 */
		int OnGetGroupInfoOK(IMessage msg, PubStruct.GroupInfo groupInfo,
				List<PubStruct.UserInfo> userList);

		int OnGetGroupInfoFailed(IMessage msg);

		int OnGroupInfoChangeOK(IMessage msg, PubStruct.GroupInfo groupInfo);

		int OnGroupInfoChangeFailed(IMessage msg);

		int OnUserLeaveGroupToMembers(IMessage msg);

		int OnUserLeaveGroupOK(IMessage msg);

		int OnUserLeaveGroupFailed(IMessage msg);

		int OnChangeUserNameInGroupOK(IMessage msg);

		int OnChangeUserNameInGroupFailed(IMessage msg);

		/**
		 * Gets a message built from the notice body's child elements, not the raw notice itself.
		 */
		int OnUserNameInGroupChanged(IMessage msg);

		int OnGetMyGroupOK(IMessage msg, List<PubStruct.GroupInfo> groups);

		int OnGetMyGroupFailed(IMessage msg);
	}

	/**
	 * Outgoing group operations, each taking the request fields in an IMessage.
	 */
	public interface IGroupRequest {
		int CreateGroupRequest(IMessage msg);

		int DismissGroupRequest(IMessage msg);

		int InviteUserJoinGroupRequest(IMessage msg);

		int AcceptInviteJoinGroupRequest(IMessage msg);

		int KickUserOutGroupRequest(IMessage msg);
		
		int GetGroupInfoRequest(IMessage msg);

		int ChangeGroupInfoRequest(IMessage msg,PubStruct.GroupInfo groupInfo);

		int QuitGroupRequest(IMessage msg);

		int ChangeUserNameInGroupRequest(IMessage msg);

		int GetMyGroupRequest(IMessage msg);

		/**
		 * Acknowledges a received group notice; the caller puts the notice's MessageID under
		 * GeneralField.ConfirmID.
		 */
		int GroupMessageACK(IMessage msg);
	}

	/**
	 * User and friend callbacks: replies for lookups, friend requests, profile edits, avatars,
	 * blacklist and password changes.
	 */
	public interface IUserResponse {
		int OnGetFriendListOK(IMessage msg, List<PubStruct.FriendInfo> friends);

		int OnGetFriendListFailed(IMessage msg);

		int OnGetUserInfoOK(IMessage msg, PubStruct.UserInfo userInfo);

		int OnGetUserInfoFailed(IMessage msg);

		int OnGetUserInfoByUserIDOK(IMessage msg, PubStruct.UserInfo userInfo);

		int OnGetUserInfoByUserIDFailed(IMessage msg);

		int OnGetUserInfoByAccountOK(IMessage msg, PubStruct.UserInfo userInfo);

		int OnGetUserInfoByAccountFailed(IMessage msg);

		int OnIsNotFriend(IMessage msg);

		int OnIsFriend(IMessage msg, PubStruct.UserInfo userInfo);

		int OnReceiveRequestFriendMsg(IMessage msg, PubStruct.UserInfo userInfo);
		
		int OnRequestFriendTempChat(IMessage msg);
		
		int OnRequestFriendRefuse(IMessage msg);
		
		int OnRequestFriendAccept(IMessage msg);

		int OnDeleteFriendOK(IMessage msg);

		int OnDeleteFriendFailed(IMessage msg);

		int OnModifyUserInfoOK(IMessage msg, PubStruct.UserInfo userInfo);

		int OnModifyUserInfoFailed(IMessage msg);

		int OnModifyFriendInfoOK(IMessage msg, PubStruct.FriendInfo friendInfo);

		int OnModifyFriendInfoFailed(IMessage msg);

		int OnUserAvatarUploadOK(IMessage msg);

		int OnUserAvatarUploadFailed(IMessage msg);

		int OnUserAvatarDownloadOK(IMessage msg);

		int OnUserAvatarDownloadFailed(IMessage msg);

		int OnAddBlacklistOK(IMessage msg);

		int OnAddBlacklistFailed(IMessage msg);
		
		int OnDeleteBlacklistOK(IMessage msg);

		int OnDeleteBlacklistFailed(IMessage msg);

		/**
		 * Unlike the other list callbacks, the blacklist arrives as raw IMessage entries rather
		 * than parsed structures.
		 */
		int OnGetBlacklistOK(IMessage msg, List<IMessage> userlist);

		int OnGetBlacklistFailed(IMessage msg);

		int OnFriendAddThirdResponseOK(IMessage msg);

		int OnFriendAddThirdResponseFailed(IMessage msg);

		int OnModifyPasswordOK(IMessage msg);

		int OnModifyPasswordFailed(IMessage msg);

		int RecvTransferMsg(IMessage msg);
	}

	/**
	 * Outgoing user and friend operations.
	 */
	public interface IUserRequest {
		int GetFriendList(IMessage msg);

		int GetUserInfo(IMessage msg);

		int GetUserInfoByUserID(IMessage msg);

		int GetUserInfoByAccount(IMessage msg);

		int DeleteFriend(IMessage msg);

		/**
		 * Takes a parsed UserInfo alone, with no IMessage.
		 */
		int ModifyUserInfo(PubStruct.UserInfo userInfo);

		int RequestFriend(IMessage msg);

		int RequestFriendTempChat(IMessage msg);

		int RequestFriendRefuse(IMessage msg);
		
		int RequestFriendAccept(IMessage msg);
		
		int ModifyFriendInfo(IMessage msg, PubStruct.FriendInfo friendInfo);

		int UpLoadAvatarRequest(IMessage msg);

		int DownLoadAvatarRequest(IMessage msg);
		
		int FriendMessageAck(IMessage msg);

		int AddBlacklistRequest(IMessage msg);

		int DeleteBlacklistRequest(IMessage msg);

		int GetBlacklistRequest(IMessage msg);

		/**
		 * Returns a String rather than a status int, built from a path and a chat ID.
		 */
		String GetLocalFile(String path, String ChatID);

		int SetMediaParamsRequest(IMessage msg);

		int ModifyPasswordRequest(IMessage msg);

		int GetFriendRequestList(IMessage msg);

		int TransferMsgRequest(IMessage msg);
	}

	/**
	 * Audio call callbacks, mostly for messages received from the remote side.
	 */
	public interface IAudioResponse {
		int RecvInviteAudioMsg(IMessage msg);

		int RecvCancelInviteAudioMsg(IMessage msg);

		int RecvAcceptAudioMsg(IMessage msg);

		int RecvRefuseAudioMsg(IMessage msg);

		int RecvCloseAudioMsg(IMessage msg);

		int RecvOpenRemoteAudioDeviceMsg(IMessage msg);

		int OpenRemoteAudioDeviceResultFailed(IMessage msg);

		int RecvCloseRemoteAudioDeviceMsg(IMessage msg);
	}

	/**
	 * Outgoing audio call operations, including the ack for received audio messages.
	 */
	public interface IAudioRequest {
		int AudioMessageACK(IMessage msg);

		int InviteAudioRequest(IMessage msg);

		int CancelInviteAudioRequest(IMessage msg);

		int AcceptAudioRequest(IMessage msg);

		int RefuseAudioRequest(IMessage msg);

		int CloseAudioRequest(IMessage msg);

		int OpenRemoteAudioDeviceRequest(IMessage msg);

		int OpenRemoteAudioDeviceResultRequest(IMessage msg);

		int CloseRemoteAudioDeviceRequest(IMessage msg);
	}

	/**
	 * Video call callbacks; RecvSwitchVideoToAudioMsg has no audio-side counterpart.
	 */
	public interface IVideoResponse {
		int RecvInviteVideoMsg(IMessage msg);

		int RecvCancelInviteVideoMsg(IMessage msg);

		int RecvAcceptVideoMsg(IMessage msg);

		int RecvRefuseVideoMsg(IMessage msg);

		int RecvCloseVideoMsg(IMessage msg);

		int RecvOpenRemoteVideoDeviceMsg(IMessage msg);

		int RecvOpenRemoteVIdeoDeviceResultMsg(IMessage msg);

		int RecvCloseRemoteVideoDeviceMsg(IMessage msg);

		int OpenRemoteVideoDeviceResultFailed(IMessage msg);

		int RecvSwitchVideoToAudioMsg(IMessage msg);
	}

	/**
	 * Outgoing video call operations, mirroring IVideoResponse.
	 */
	public interface IVideoRequest {
		int VideoMessageACK(IMessage msg);

		int InviteVideoRequest(IMessage msg);

		int CancelInviteVideoRequest(IMessage msg);

		int AcceptVideoRequest(IMessage msg);

		int RefuseVideoRequest(IMessage msg);

		int CloseVideoRequest(IMessage msg);

		int OpenRemoteVideoDeviceRequest(IMessage msg);

		int OpenRemoteVideoDeviceResultRequest(IMessage msg);

		int CloseRemoteVideoDeviceRequest(IMessage msg);

		int SwitchVideoToAudioRequest(IMessage msg);
	}

	/**
	 * Chat callbacks; a received chat message comes with a chat file string as a separate
	 * argument.
	 */
	public interface IChatResponse {
		int SendChatMessageResponse(IMessage msg);

		int OnRecvChatMessage(IMessage msg, String chatFile);

		int SendBinaryFileResponse(IMessage msg);

		int OnRecvBinaryFile(IMessage msg);
		
	}

	/**
	 * Outgoing chat operations, including loading history from the local database.
	 */
	public interface IChatRequest {
		int SendChatMessage(IMessage msg);

		int SendBinaryFile(IMessage msg);

		int DownloadChatFile(IMessage msg);

		int GetRecentChat(IMessage msg);

		int LoadMessageFromDB(IMessage msg);
	}

	/**
	 * File transfer callbacks, from invitation through progress to success or error.
	 */
	public interface IFileResponse {
		int OnFileInvite(IMessage msg);

		int OnFileInviteAccept(IMessage msg);
		
		int OnFileInviteRefuse(IMessage msg);

		int OnFileInviteCansel(IMessage msg);

		int OnFileTransClose(IMessage msg);

		int OnFileTransProccess(IMessage msg);

		int OnFileTransSuccess(IMessage msg);

		int OnFileTransError(IMessage msg);
	}

	/**
	 * Outgoing file transfer operations; upload and download have no matching callbacks in
	 * IFileResponse.
	 */
	public interface IFileRequest {
		int FileInvite(IMessage msg);

		int FileInviteAccept(IMessage msg);

		int FileInviteRefuse(IMessage msg);
		
		int FileInviteCansel(IMessage msg);

		int FileTransClose(IMessage msg);

		int UploadFile(IMessage msg);

		int DownloadFile(IMessage msg);

	}

	// IMessage Field definition
	public enum MsgField {
		/**
		 * Keys for message envelope fields. s() and toString() return the same string, so a
		 * constant can be concatenated or passed directly. MessageRoot maps to "Message", a key
		 * that differs from the constant's own name.
		 */
		MessageType("MessageType"), 
		MessageID("MessageID"), 
		FromUser("FromUser"), 
		ToUser("ToUser"), 
		MessageRoot("Message"), 
		GroupType("GroupType"), 
		TimeStamp("TimeStamp"), 
		Body("Body"),
		TextMessage("TextMessage"), 
		ChatFileNotice("ChatFileNotice");

		/**
		 * Set once by the constructor and never changed, so each constant's key is fixed.
		 */
		private String msgfield;

		private MsgField(String t) {
			msgfield = t;
		}

		public String s() {
			return msgfield;
		}

		@Override
		public String toString() {
			return msgfield;
		}
	}

	/**
	 * Group kinds, with getType() giving the wire string, e.g. NormalGroup gives "TalkGroup".
	 */
	public enum GroupType {
		SingleGroup("Single"), NormalGroup("TalkGroup");

		private String type;

		private GroupType(String t) {
			type = t;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Keys for payload fields. There is no toString() override, so toString() gives the constant
	 * name; use s() for the key. This matters for ConfirmID, whose key is "ConformID", so the two
	 * strings differ.
	 */
	public enum GeneralField {
		GroupName("GroupName"), 
		GroupType("GroupType"), 
		GroupID("GroupID"), 
		Addition("Addition"), 
		UserName("UserName"), 
		UserAvatar("UserAvatar"), 
		SessionID("SessionID"), 
		AudioID("AudioID"), 
		UserID("UserID"), 

		// for group ack msg
		ConfirmID("ConformID"), 
		Result("Result"), 
		OpenResult("OpenResult"), 

		UserInfo("UserInfo"), 
		GroupInfo("GroupInfo"),
		FriendInfo("FriendInfo"), 
		FriendList("FriendList"), 
		FriendGroupName("FriendGroupName"),
		FriendGroupID("FriendGroupID"), 
		UserList("UserList"), 
		ErrorInfo("ErrorInfo"), 
		FriendSourceID("FriendSourceID"), 

		//for chatfile
		TChatData("TChatData"), 
		FileID("FileID"), 
		FileFullName("FileFullName"), 
		FileName("FileName"), 
		FilePath("FilePath"), 
		FileFor("FileFor"), 
		ResponseType("ResponseType"), 
		
		//for fileTran
		TransProcess("TransProcess"), 
		/**
		 * These two hold numeric text rather than a field name, so
		 * Integer.parseInt(PackageSize.s()) gives 1024 and TotalTimes.s() gives "100".
		 */
		PackageSize("1024"), 
		TotalTimes("100"), 
		OtherFileInfo("OtherFileInfo"),
		
		 /**
		  * TimeStamp here, like GroupType, has the same key string as the MsgField constant of
		  * that name, so both enums address the same IMessage field.
		  */
		 TimeStamp("TimeStamp"),
		 SSRC("SSRC"),
		 Version("Version");

		/**
		 * Holds the key returned by s(), fixed per constant at construction.
		 */
		private String generalfield;

		private GeneralField(String t) {
			generalfield = t;
		}

		public String s() {
			return generalfield;
		}
	}
}
