/*
 * Stand-in for the JMessage IM SDK's generated protocol classes (cn.jpush.im.proto), which are not on a public registry:
 * the account bodies built by cn.jpush.proto.common.imcommands.
 * Plain classes: each message keeps the fields its builder sets.
 */
package cn.jpush.im.proto;

import com.google.protobuf.jpush.b;

public final class AccountProtos {

	/** 资料 */
	public static final class Profile {
		private int version;
		private b title;
		private b content;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final Profile message = new Profile();

			public Builder setVersion(int value) {
				message.version = value;
				return this;
			}

			public Builder setTitle(b value) {
				message.title = value;
				return this;
			}

			public Builder setContent(b value) {
				message.content = value;
				return this;
			}

			public Profile build() {
				return message;
			}
		}
	}

	/** 令牌 */
	public static final class Token {
		private b token;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final Token message = new Token();

			public Builder setToken(b value) {
				message.token = value;
				return this;
			}

			public Token build() {
				return message;
			}
		}
	}
}
