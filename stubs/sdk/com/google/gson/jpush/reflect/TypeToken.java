/*
 * Stand-in for the Gson shaded into the JMessage SDK (com.google.gson.jpush), which is not on a public registry:
 * TypeToken, capturing the type argument of an anonymous subclass.
 */
package com.google.gson.jpush.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

	private final Type type;

	protected TypeToken() {
		type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
