/*
 * Stand-in for the protobuf runtime shaded into the JMessage SDK (com.google.protobuf.jpush), which is not on a
 * public registry: its (obfuscated) ByteString, holding UTF-8 bytes.
 */
package com.google.protobuf.jpush;

import java.nio.charset.StandardCharsets;

public final class b {

	private final byte[] bytes;

	private b(byte[] bytes) {
		this.bytes = bytes;
	}

	/** copyFromUtf8 */
	public static b a(String text) {
		return new b(text.getBytes(StandardCharsets.UTF_8));
	}

	public String toStringUtf8() {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
