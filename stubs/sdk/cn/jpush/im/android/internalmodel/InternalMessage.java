/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * a message as the SDK builds it from storage or from the IM server.
 */
package cn.jpush.im.android.internalmodel;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

public class InternalMessage extends Message {

	private String targetId;
	private String fromId;
	private String fromName;
	private MessageDirect direct;
	private MessageContent content;
	private MessageStatus status;
	private long createTime;

	public InternalMessage() {
		super(null, null);
	}

	@Override
	public String getTargetID() {
		return targetId;
	}

	/** 发送方: 用户名与昵称 */
	public UserInfo getFromUser() {
		UserInfo user = new UserInfo(fromId);
		user.setNickname(fromName);
		return user;
	}

	public MessageDirect getDirect() {
		return direct;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public void setDirect(MessageDirect direct) {
		this.direct = direct;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public void setStatus(MessageStatus status) {
		this.status = status;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setTargetType(ConversationType targetType) {
		this.targetType = targetType;
	}
}
