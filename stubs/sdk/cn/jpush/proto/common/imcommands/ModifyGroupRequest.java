/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the request to the IM server to 修改群信息 (cmd 9).
 */
package cn.jpush.proto.common.imcommands;

public class ModifyGroupRequest extends ImRequest {

	public ModifyGroupRequest(long rid, String token, Object entity) {
		super(9, rid, token, entity);
	}
}
