/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the requests sent to the IM server that still wait for their response or time-out, by request id (rid).
 */
package cn.jpush.im.android.helpers;

import cn.jpush.proto.common.imcommands.ImRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestProcessor {

	public static final Map<Long, ImRequest> pendingRequests = new ConcurrentHashMap<Long, ImRequest>();
}
