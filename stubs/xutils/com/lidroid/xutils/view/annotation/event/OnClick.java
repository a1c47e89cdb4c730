/*
 * Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers.
 * Marks a method(View) that ViewUtils.inject sets as the click listener of each listed view.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
