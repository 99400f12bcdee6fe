/*
 * Stand-in for the JPush SDK's protocol classes (cn.jpush.proto), which are not on a public registry:
 * a response from the push server: result code and head (request id).
 */
package cn.jpush.proto.common.commands;

public class JPushResponse {

	public int code;
	private final Head head;

	public static class Head {
		private final long rid;

		public Head(long rid) {
			this.rid = rid;
		}

		public long getRid() {
			return rid;
		}
	}

	public JPushResponse(int code, Head head) {
		this.code = code;
		this.head = head;
	}

	public Head getHead() {
		return head;
	}
}
