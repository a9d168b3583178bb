// Stand-in for AndroidEventBus (not served by any registry): a real in-process bus keyed by tag.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private static final EventBus sDefault = new EventBus();
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) mSubscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    /** Calls each registered method whose @Subscriber tag is tag and whose one parameter accepts event. */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event, tag);
                }
            });
            return;
        }
        for (Object s : mSubscribers) {
            Class<?> c = s.getClass();
            for (; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber a = m.getAnnotation(Subscriber.class);
                    if (a == null || !a.tag().equals(tag) || m.getParameterTypes().length != 1
                            || !m.getParameterTypes()[0].isInstance(event)) continue;
                    try {
                        m.setAccessible(true);
                        m.invoke(s, event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        // A subscriber's failure is logged and the others still get the event.
                        Log.e("EventBus", "subscriber " + m + " failed", e instanceof InvocationTargetException ? e.getCause() : e);
                    }
                }
            }
        }
    }
}
