/*
 * Wraps `IMessage` objects as typed user, group and friend records, each with string get/set by
 * key and a set of key-name constants. The wrappers store only a reference to the message, so
 * every read and write goes to that shared message. `ShareData` builds its default user record and
 * its field-name lists from these constants.
 */
package android.sub;

import solvenex.interfaces.IMessage;

public class PubStruct {

	/**
	 * Holds the message by reference, so constructing it with null makes every method throw.
	 */
	public static class UserInfo {
		private IMessage info = null;

		public String get(String key) {
			return info.getString(key);
		}

		public void set(String key, String value) {
			// Writes through to the wrapped message, so anyone holding the same `IMessage` sees
			// the change.
			info.setString(key, value);
		}

		public UserInfo(IMessage info) {
			this.info = info;
		}

		public String toString() {
			return info.toString();
		}

		public boolean checkKey(String key) {
			return info.checkKey(key);
		}

		public static final String Name = "Name";
		public static final String UserID = "UserID";
		public static final String Account = "Account";
		public static final String PassWord = "PassWord";
		public static final String Age = "Age";
		public static final String Sex = "Sex";
		public static final String Avatar = "Avatar";
		/**
		 * The key string is `Signature`, not the constant name `Sign`; messages must use
		 * `Signature`.
		 */
		public static final String Sign = "Signature";
		public static final String UpdateTime = "UpdateTime";
		public static final String Province = "Province";
		public static final String City = "City";
		public static final String InsertTime = "InsertTime";
	}

	/**
	 * Same reference-wrapping pattern as `UserInfo`, keyed by the group constants below.
	 */
	public static class GroupInfo {
		private IMessage groupinfo = null;

		public String get(String key) {
			return groupinfo.getString(key);
		}

		public void set(String key, String value) {
			groupinfo.setString(key, value);
		}

		public GroupInfo(IMessage groupinfo) {
			this.groupinfo = groupinfo;
		}

		public String toString() {
			return groupinfo.toString();
		}

		public boolean checkKey(String key) {
			return groupinfo.checkKey(key);
		}

		public static final String GroupID = "GroupID";
		public static final String GroupName = "GroupName";
		public static final String CreatorID = "CreatorID";
		public static final String CreateTime = "CreateTime";
		public static final String GroupBoard = "GroupBoard";
		public static final String MaxMember = "MaxMember";
		/**
		 * `LastUpDateTime` is not in `ShareData`'s group field list, unlike the other group keys.
		 */
		public static final String LastUpDateTime = "LastUpDateTime";
	}

	/**
	 * Same reference-wrapping pattern, keyed by the friend constants below; `ShareData`'s friend
	 * field list uses seven of these keys.
	 */
	public static class FriendInfo {
		private IMessage friendinfo = null;

		public String get(String key) {
			return friendinfo.getString(key);
		}

		public void set(String key, String value) {
			friendinfo.setString(key, value);
		}

		public FriendInfo(IMessage friendinfo) {
			this.friendinfo = friendinfo;
		}

		public String toString() {
			return friendinfo.toString();
		}

		public boolean checkKey(String key) {
			return friendinfo.checkKey(key);
		}

		public static final String FriendGroupID = "FriendGroupID";
		public static final String FriendSourceID = "FriendSourceID";
		public static final String FriendRankID = "FriendRankID";
		public static final String FriendAuth = "FriendAuth";
		public static final String FriendUserID = "FriendUserID";
		public static final String FriendAccount = "FriendAccount";
		public static final String FriendName = "FriendName";
		public static final String FriendSex = "FriendSex";
		public static final String FriendRemarkName = "FriendRemarkName";
		public static final String FriendTelephone = "FriendTelephone";
		public static final String FriendDesc = "FriendDesc";
		public static final String FriendGroupName = "FriendGroupName";
		public static final String FriendAvatar = "FriendAvatar";
		public static final String FriendAvatarFullName = "FriendAvatarFullName";
		public static final String FriendSignature = "FriendSignature";
		public static final String FriendProvince = "FriendProvince";
		public static final String FriendRemarkImage = "FriendRemarkImage";
		public static final String FriendCity = "FriendCity";
		public static final String FriendInsertTime = "FriendInsertTime";
		public static final String TransBlack = "TransBlack";
	}

}
