/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the IM user of the logged-in account. Written from the app's callers only.
 */
package cn.jpush.im.android.api.model;

/**
 * IM 用户信息
 */
public class UserInfo {

	/** updateMyInfo 可修改的字段 */
	public enum Field {
		nickname
	}

	private final String userName;
	private String nickname;

	public UserInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
