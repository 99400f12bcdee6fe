/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * its JSON helper, here on the real Gson, honouring the SDK's shaded @SerializedName.
 */
package cn.jpush.im.android.utils;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.jpush.annotations.SerializedName;
import com.google.gson.jpush.reflect.TypeToken;

import java.lang.reflect.Field;

public class JsonUtils {

	private static final Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
		@Override
		public String translateName(Field f) {
			SerializedName name = f.getAnnotation(SerializedName.class);
			return name != null ? name.value() : f.getName();
		}
	}).create();

	public static <T> T fromJson(String json, TypeToken<T> type) {
		return gson.fromJson(json, type.getType());
	}

	public static String toJson(Object o) {
		return gson.toJson(o);
	}
}
