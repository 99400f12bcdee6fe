/*
 * Stand-in for the JMessage IM SDK's generated protocol classes (cn.jpush.im.proto), which are not on a public registry:
 * the bodies of the IM server's responses and pushes that IMReceiver reads. Plain classes with public fields.
 * (Its name differs from ImProtos only by case, as in the SDK.)
 */
package cn.jpush.im.proto;

import com.google.protobuf.jpush.b;

import java.util.ArrayList;
import java.util.List;

public final class IMProtos {

	/** 请求结果 */
	public static final class Response {
		public int code;
		public b message = b.a("");

		public int getCode() {
			return code;
		}

		public b getMessage() {
			return message;
		}
	}

	/** 一条消息的内容: 对象 (用户名或群 id)、会话类型、发送方、类型 (ContentType) 与 JSON 正文 */
	public static final class MsgContent {
		public String targetId;
		public String targetType;
		public String fromId;
		public String fromName;
		public String msgType;
		public String msgBody;
		public long createTime;

		public String getTargetId() {
			return targetId;
		}

		public String getTargetType() {
			return targetType;
		}

		public String getFromId() {
			return fromId;
		}

		public String getFromName() {
			return fromName;
		}

		public String getMsgType() {
			return msgType;
		}

		public String getMsgBody() {
			return msgBody;
		}

		public long getCreateTime() {
			return createTime;
		}
	}

	/** 单聊消息发送结果 (cmd 3) */
	public static final class SingleMsgResponse {
		public MsgContent content;

		public MsgContent getContent() {
			return content;
		}
	}

	/** 群聊消息发送结果 (cmd 4) */
	public static final class GroupMsgResponse {
		public MsgContent content;

		public MsgContent getContent() {
			return content;
		}
	}

	/** 收到的消息 (cmd 14) */
	public static final class ChatMsg {
		public MsgContent content;

		public MsgContent getContent() {
			return content;
		}
	}

	/** 建群结果 (cmd 8) */
	public static final class CreateGroup {
		public long gid;

		public long getGid() {
			return gid;
		}
	}

	/** 群事件 (cmd 13): 类型 9 退群 / 10 加成员 / 11 移除成员, 涉及的用户名, 时间 (秒) */
	public static final class EventNotification {
		public long eventId;
		public int eventType;
		public long fromUid;
		public long gid;
		public int ctime;
		public List<String> toUsernames = new ArrayList<String>();

		public long getEventId() {
			return eventId;
		}

		public int getEventType() {
			return eventType;
		}

		public long getFromUid() {
			return fromUid;
		}

		public long getGid() {
			return gid;
		}

		public int getCtime() {
			return ctime;
		}

		public List<String> getToUsernameList() {
			return toUsernames;
		}
	}
}
