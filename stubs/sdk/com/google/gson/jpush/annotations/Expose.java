/*
 * Stand-in for the Gson shaded into the JMessage SDK (com.google.gson.jpush), which is not on a public registry:
 * @Expose, marking the fields the SDK's Gson writes and reads.
 */
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Expose {
}
