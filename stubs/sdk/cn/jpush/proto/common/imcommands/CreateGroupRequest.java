/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the request to the IM server to 建群 (cmd 8).
 */
package cn.jpush.proto.common.imcommands;

public class CreateGroupRequest extends ImRequest {

	public CreateGroupRequest(long rid, String token, Object entity) {
		super(8, rid, token, entity);
	}
}
