/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the request to the IM server to 取用户信息 (cmd 12).
 */
package cn.jpush.proto.common.imcommands;

public class GetUserInfoRequest extends ImRequest {

	public GetUserInfoRequest(long rid, String token, Object entity) {
		super(12, rid, token, entity);
	}
}
