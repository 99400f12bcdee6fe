/*
 * Stand-in for the JPush SDK's protocol classes (cn.jpush.proto), which are not on a public registry:
 * the parser of the push server's binary responses. There is no IM server here and its wire format is not
 * known, so every response is reported as unparsable (code -1), which IMReceiver drops.
 */
package cn.jpush.proto.common.commands;

public class ResponseParser {

	public static JPushResponse parse(byte[] data) {
		return new JPushResponse(-1, new JPushResponse.Head(0));
	}
}
