/*
 * Stand-in for the Gson shaded into the JMessage SDK (com.google.gson.jpush), which is not on a public registry:
 * @SerializedName, a field's name in JSON.
 */
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
	String value();
}
