/*
 * Stand-in for the JMessage IM SDK's generated protocol classes (cn.jpush.im.proto), which are not on a public registry:
 * the message bodies built by cn.jpush.proto.common.imcommands.
 * Plain classes: each message keeps the fields its builder sets.
 */
package cn.jpush.im.proto;

import com.google.protobuf.jpush.b;

public final class MessageProtos {

	/** 群文本 */
	public static final class GroupText {
		private long groupId;
		private TextContent content;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final GroupText message = new GroupText();

			public Builder setGroupId(long value) {
				message.groupId = value;
				return this;
			}

			public Builder setContent(TextContent value) {
				message.content = value;
				return this;
			}

			public GroupText build() {
				return message;
			}
		}
	}

	/** 文本内容 */
	public static final class TextContent {
		private b text;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final TextContent message = new TextContent();

			public Builder setText(b value) {
				message.text = value;
				return this;
			}

			public TextContent build() {
				return message;
			}
		}
	}

	/** 昵称 */
	public static final class Nickname {
		private long userId;
		private TextContent content;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final Nickname message = new Nickname();

			public Builder setUserId(long value) {
				message.userId = value;
				return this;
			}

			public Builder setContent(TextContent value) {
				message.content = value;
				return this;
			}

			public Nickname build() {
				return message;
			}
		}
	}
}
