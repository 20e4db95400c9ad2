// Stands in for AndroidEventBus EventBus: delivers posted events to @Subscriber methods by tag and parameter type.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {

	/** Tag of post(event) and of a @Subscriber without a tag. */
	public static final String DEFAULT_TAG = "default_tag";

	private static final EventBus DEFAULT = new EventBus();

	/** Subscribers are held weakly: views and adapters register and never unregister. */
	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
	/** {event, tag} of every sticky post, handed to later registrations. */
	private final List<Object[]> stickyEvents = new CopyOnWriteArrayList<Object[]>();
	private final ExecutorService async = Executors.newCachedThreadPool();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/** Finds every @Subscriber method, private ones too, in the class and its superclasses; a second register of the same object is ignored. */
	public synchronized void register(Object subscriber) {
		for (Subscription s : subscriptions) {
			if (s.subscriber.get() == subscriber) {
				return;
			}
		}
		List<Subscription> added = new ArrayList<Subscription>();
		// an annotated override already found in a subclass hides the superclass method (invoke would reach the override twice)
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (c.getName().startsWith("android.") || c.getName().startsWith("java.")) {
				break;
			}
			for (Method m : c.getDeclaredMethods()) {
				Subscriber a = m.getAnnotation(Subscriber.class);
				if (a != null && !m.isBridge() && m.getParameterTypes().length <= 1
						&& (Modifier.isPrivate(m.getModifiers()) || seen.add(m.getName() + Arrays.toString(m.getParameterTypes())))) {
					m.setAccessible(true);
					added.add(new Subscription(subscriber, m, a.tag(), a.mode()));
				}
			}
		}
		subscriptions.addAll(added);
		for (Object[] sticky : stickyEvents) {
			for (Subscription s : added) {
				if (s.matches(sticky[0], (String) sticky[1])) {
					dispatch(s, sticky[0]);
				}
			}
		}
	}

	public synchronized void unregister(Object subscriber) {
		for (Subscription s : subscriptions) {
			Object o = s.subscriber.get();
			if (o == null || o == subscriber) {
				s.active = false;
				subscriptions.remove(s);
			}
		}
	}

	/** Drops every subscriber and sticky event; for tests, each of which starts the app anew. */
	public synchronized void clear() {
		subscriptions.clear();
		stickyEvents.clear();
	}

	public void post(Object event) {
		post(event, DEFAULT_TAG);
	}

	/** Reaches every subscriber method of this tag whose parameter type accepts the event. */
	public void post(Object event, String tag) {
		if (event == null) {
			return;
		}
		for (Subscription s : subscriptions) {
			if (s.matches(event, tag)) {
				dispatch(s, event);
			}
		}
	}

	/** Posted now and kept for objects that register later (the latest event per tag and class). */
	public void postSticky(Object event, String tag) {
		if (event == null) {
			return;
		}
		for (Object[] sticky : stickyEvents) {
			if (sticky[1].equals(tag) && sticky[0].getClass() == event.getClass()) {
				stickyEvents.remove(sticky);
			}
		}
		stickyEvents.add(new Object[]{event, tag});
		post(event, tag);
	}

	private void dispatch(final Subscription s, final Object event) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				s.invoke(event);
			}
		};
		if (s.mode == ThreadMode.POST || (s.mode == ThreadMode.MAIN && Looper.myLooper() == Looper.getMainLooper())) {
			r.run();
		} else if (s.mode == ThreadMode.MAIN) {
			new Handler(Looper.getMainLooper()).post(r);
		} else {
			async.execute(r);
		}
	}

	private static class Subscription {
		final WeakReference<Object> subscriber;
		final Method method;
		final String tag;
		final ThreadMode mode;
		/** boxed parameter type; null for a method without parameter */
		final Class<?> type;
		volatile boolean active = true;

		Subscription(Object subscriber, Method method, String tag, ThreadMode mode) {
			this.subscriber = new WeakReference<Object>(subscriber);
			this.method = method;
			this.tag = tag;
			this.mode = mode;
			Class<?>[] p = method.getParameterTypes();
			type = p.length == 0 ? null : box(p[0]);
		}

		boolean matches(Object event, String eventTag) {
			return tag.equals(eventTag) && (type == null || type.isInstance(event));
		}

		void invoke(Object event) {
			Object target = subscriber.get();
			if (!active || target == null) {
				return;
			}
			try {
				if (type == null) {
					method.invoke(target);
				} else {
					method.invoke(target, event);
				}
			} catch (InvocationTargetException e) {
				Log.e("EventBus", "subscriber " + method + " failed", e.getCause());
			} catch (IllegalAccessException e) {
				Log.e("EventBus", "cannot call " + method, e);
			}
		}

		private static Class<?> box(Class<?> c) {
			if (!c.isPrimitive()) {
				return c;
			}
			if (c == int.class) return Integer.class;
			if (c == long.class) return Long.class;
			if (c == boolean.class) return Boolean.class;
			if (c == float.class) return Float.class;
			if (c == double.class) return Double.class;
			if (c == short.class) return Short.class;
			if (c == byte.class) return Byte.class;
			return Character.class;
		}
	}
}
