/*
 * Stand-in for the JMessage IM SDK's generated protocol classes (cn.jpush.im.proto), which are not on a public registry:
 * the IM command bodies built by cn.jpush.proto.common.imcommands.
 * Plain classes: each message keeps the fields its builder sets.
 */
package cn.jpush.im.proto;

import com.google.protobuf.jpush.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Each builder writes straight into one message object and build() hands back that same object, so
 * a setter called after build() still changes the built message, unlike generated protobuf
 * builders, whose built messages do not change afterwards. Fields never set keep Java defaults: 0,
 * null or an empty list.
 */
public final class ImProtos {

	/** 群成员变动 */
	public static final class GroupMembers {
		private long groupId;
		private List<Long> userIds = new ArrayList<Long>();
		private int userCount;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final GroupMembers message = new GroupMembers();

			public Builder setGroupId(long value) {
				message.groupId = value;
				return this;
			}

			public Builder addAllUserIds(List<Long> values) {
				message.userIds.addAll(values);
				return this;
			}

			public Builder setUserCount(int value) {
				message.userCount = value;
				return this;
			}

			public GroupMembers build() {
				return message;
			}
		}
	}

	/** 文本 */
	public static final class SendText {
		private int category;
		private int subCategory;
		private b text;
		private b extra;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final SendText message = new SendText();

			public Builder setCategory(int value) {
				message.category = value;
				return this;
			}

			public Builder setSubCategory(int value) {
				message.subCategory = value;
				return this;
			}

			public Builder setText(b value) {
				message.text = value;
				return this;
			}

			public Builder setExtra(b value) {
				message.extra = value;
				return this;
			}

			public SendText build() {
				return message;
			}
		}
	}

	/** 用户备注 */
	public static final class UserAlias {
		private long userId;
		private b alias;
		private b remark;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final UserAlias message = new UserAlias();

			public Builder setUserId(long value) {
				message.userId = value;
				return this;
			}

			public Builder setAlias(b value) {
				message.alias = value;
				return this;
			}

			public Builder setRemark(b value) {
				message.remark = value;
				return this;
			}

			public UserAlias build() {
				return message;
			}
		}
	}

	/** 用户 */
	public static final class UserId {
		private long userId;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final UserId message = new UserId();

			public Builder setUserId(long value) {
				message.userId = value;
				return this;
			}

			public UserId build() {
				return message;
			}
		}
	}

	/** 一组用户 */
	public static final class UserIds {
		private long groupId;
		private int userCount;
		private List<Long> userIds = new ArrayList<Long>();

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final UserIds message = new UserIds();

			public Builder setGroupId(long value) {
				message.groupId = value;
				return this;
			}

			public Builder setUserCount(int value) {
				message.userCount = value;
				return this;
			}

			public Builder addAllUserIds(List<Long> values) {
				message.userIds.addAll(values);
				return this;
			}

			public UserIds build() {
				return message;
			}
		}
	}
}
