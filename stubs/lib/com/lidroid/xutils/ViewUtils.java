// Replaces ViewUtils of xUtils 2 (not in any reachable registry). Working replacement: inject(handler, root)
// sets every @ViewInject(id) field of the handler's class and its superclasses to root.findViewById(id).
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	public static void inject(Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Only @ViewInject is handled; xUtils 2 also injects resource and event
				// annotations.
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(handler, root.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + f, e);
				}
			}
		}
	}
}
