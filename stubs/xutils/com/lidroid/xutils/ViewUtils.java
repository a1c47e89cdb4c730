/*
 * Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers.
 * inject(activity) fills the @ViewInject fields with findViewById and sets each @OnClick method
 * as the click listener of its views, for the activity's class and its superclasses up to
 * Android's own classes.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getClass());
	}

	private static void inject(final Activity activity, Class<?> type) {
		String name = type.getName();
		if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java."))
			return;
		// superclass first, so that a subclass's listener for the same view wins
		inject(activity, type.getSuperclass());
		try {
			for (Field field : type.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi != null) {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(vi.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (final Method method : type.getDeclaredMethods()) {
			OnClick oc = method.getAnnotation(OnClick.class);
			if (oc == null)
				continue;
			method.setAccessible(true);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						method.invoke(activity, v);
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						if (cause instanceof RuntimeException)
							throw (RuntimeException) cause;
						if (cause instanceof Error)
							throw (Error) cause;
						throw new IllegalStateException(cause);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			};
			for (int id : oc.value()) {
				View view = activity.findViewById(id);
				if (view != null)
					view.setOnClickListener(listener);
			}
		}
	}
}
