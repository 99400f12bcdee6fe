/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the groups of the logged-in user (owner and member user names), kept in memory.
 */
package cn.jpush.im.android.storage;

import android.content.ContentValues;

import cn.jpush.im.android.utils.JsonUtils;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupStorage {

	private static final Map<Long, String> owners = new HashMap<Long, String>();
	private static final Map<Long, List<String>> members = new HashMap<Long, List<String>>();

	/** 新建的群: 群主是唯一成员 */
	public static synchronized void insertGroup(long groupId, String owner) {
		owners.put(groupId, owner);
		List<String> list = new ArrayList<String>();
		list.add(owner);
		members.put(groupId, list);
	}

	public static synchronized String queryGroupOwner(long groupId) {
		return owners.get(groupId);
	}

	/** 成员用户名 (副本), 未知的群为 null */
	public static synchronized List<String> queryMembers(long groupId) {
		List<String> list = members.get(groupId);
		return list == null ? null : new ArrayList<String>(list);
	}

	/** 只认 group_members (JSON 用户名数组) */
	public static synchronized boolean update(long groupId, ContentValues values) {
		if (!members.containsKey(groupId)) {
			return false;
		}
		String json = values.getAsString("group_members");
		if (json != null) {
			List<String> list = json.isEmpty() ? new ArrayList<String>()
					: JsonUtils.fromJson(json, new TypeToken<List<String>>() {});
			members.put(groupId, list);
		}
		return true;
	}
}
