/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the IM login request (cmd 1) of a user name.
 */
package cn.jpush.proto.common.imcommands;

public class LoginRequest extends ImRequest {

	private final String userName;

	public LoginRequest(long rid, String token, String userName, Object entity) {
		super(1, rid, token, entity);
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
