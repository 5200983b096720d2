// Replacement for xUtils 2.x, written for this app: sets @ViewInject fields and binds the event annotations.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	// Each event annotation with its listener; the view's setter is "set" + the listener's simple name.
	private static final Class<?>[][] EVENTS = {
			{ OnClick.class, View.OnClickListener.class },
			{ OnItemClick.class, AdapterView.OnItemClickListener.class },
			{ OnRadioGroupCheckedChange.class, RadioGroup.OnCheckedChangeListener.class },
			{ OnCompoundButtonCheckedChange.class, CompoundButton.OnCheckedChangeListener.class },
			{ OnFocusChange.class, View.OnFocusChangeListener.class } };

	public static void inject(Activity activity) {
		bind(activity, activity);
	}

	public static void inject(Object handler, View root) {
		bind(handler, root);
	}

	public static void inject(Object handler, Activity activity) {
		bind(handler, activity);
	}

	private static View find(Object root, int id) {
		return root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
	}

	// Missing views, fields of another type and views without the setter are skipped, as xUtils did.
	private static void bind(Object handler, Object root) {
		for (Class<?> c = handler.getClass(); c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				View v = vi == null ? null : find(root, vi.value());
				if (v != null) {
					try {
						f.setAccessible(true);
						f.set(handler, v);
					} catch (Exception e) {
					}
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				// Only these five event kinds are bound; xUtils also binds annotations such as
				// OnLongClick and OnTouch, which this table has no entry for.
				for (Class<?>[] e : EVENTS) {
					Annotation a = m.getAnnotation(e[0].asSubclass(Annotation.class));
					if (a == null) continue;
					m.setAccessible(true);
					Listener l = new Listener(handler, m);
					try {
						for (int id : (int[]) a.annotationType().getMethod("value").invoke(a)) {
							View v = find(root, id);
							if (v != null) {
								try {
									v.getClass().getMethod("set" + e[1].getSimpleName(), e[1]).invoke(v, l);
								} catch (Exception ex) {
								}
							}
						}
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				}
			}
		}
	}

	private static class Listener implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
			RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

		private final Object handler;
		private final Method method;

		Listener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		private void call(Object... args) {
			try {
				method.invoke(handler, args);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		public void onClick(View v) {
			call(v);
		}

		public void onFocusChange(View v, boolean hasFocus) {
			call(v, hasFocus);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			call(parent, view, position, id);
		}

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			call(group, checkedId);
		}

		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			call(button, isChecked);
		}
	}
}
