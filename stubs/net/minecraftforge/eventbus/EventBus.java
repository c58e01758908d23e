// Plain stand-in for Forge: the working event bus behind IEventBus (listeners by type, priority order, cancel).
package net.minecraftforge.eventbus;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Matches listeners on each post by scanning the whole list, rather than through the per-event
 * listener lists Forge builds ahead of time, and sorts the matches by priority, then by
 * registration order. A listener given as a bare Consumer is not typed from its lambda's generic
 * argument, as Forge does; instead it is tried on each new event class and then kept or dropped
 * for that class.
 */
public class EventBus implements IEventBus {
    private static final class Listener {
        final Class<?> eventType;      // null: unknown (plain addListener(Consumer)), checked at call time
        final Type genericFilter;      // for GenericEvent listeners, or null
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> call;
        final long order;
        final Map<Class<?>, Boolean> fits = new ConcurrentHashMap<>();

        Listener(Class<?> eventType, Type genericFilter, EventPriority priority,
                 boolean receiveCanceled, Consumer<Event> call, long order) {
            this.eventType = eventType;
            this.genericFilter = genericFilter;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.call = call;
            this.order = order;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long counter;

    public EventBus() {
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        // Like Forge: public methods only; static ones for a class, instance ones for an object.
        List<Method> methods = new ArrayList<>();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
            methods.add(m);
        }
        for (Method m : methods) {
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event argument");
            }
            SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
            Class<?> type = m.getParameterTypes()[0];
            Type filter = null;
            if (GenericEvent.class.isAssignableFrom(type)) {
                Type p = m.getGenericParameterTypes()[0];
                if (p instanceof ParameterizedType pt) {
                    Type arg = pt.getActualTypeArguments()[0];
                    if (!(arg instanceof WildcardType)) filter = arg instanceof ParameterizedType ap ? ap.getRawType() : arg;
                }
            }
            m.setAccessible(true);
            MethodHandle handle;
            try {
                handle = MethodHandles.lookup().unreflect(m);
                if (!isClass) handle = handle.bindTo(target);
            } catch (IllegalAccessException e) {
                handle = null;
            }
            final MethodHandle h = handle;
            Consumer<Event> call = ev -> {
                try {
                    if (h != null) {
                        h.invoke(ev);
                    } else {
                        m.invoke(isClass ? null : target, ev);
                    }
                } catch (InvocationTargetException e) {
                    throw sneaky(e.getCause());
                } catch (Throwable t) {
                    throw sneaky(t);
                }
            };
            add(new Listener(type, filter, ann.priority(), ann.receiveCanceled(), call, counter++));
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }

    private void add(Listener l) {
        listeners.add(l);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge resolves T from the lambda here and throws if it cannot. This stub stores a null
        // type and leaves the check to callUntyped when an event is posted.
        add(new Listener(null, null, EventPriority.NORMAL, false, e -> ((Consumer<Event>) consumer).accept(e), counter++));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, null, priority, receiveCancelled, e -> ((Consumer<Event>) consumer).accept(e), counter++));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener l : listeners) {
            if (l.eventType != null && !l.eventType.isInstance(event)) continue;
            if (l.genericFilter != null) {
                if (!(event instanceof GenericEvent<?> ge) || !l.genericFilter.equals(ge.getGenericType())) continue;
            }
            matching.add(l);
        }
        matching.sort((a, b) -> a.priority != b.priority ? a.priority.compareTo(b.priority) : Long.compare(a.order, b.order));
        for (Listener l : matching) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.eventType == null) {
                callUntyped(l, event);
            } else {
                l.call.accept(event);
            }
        }
        return event.isCanceled();
    }

    // A listener added as a bare Consumer<T> has no readable T: it is tried, and a ClassCastException raised by the
    // lambda's own argument cast (not from inside the listener's body) means "not this event type".
    private void callUntyped(Listener l, Event event) {
        Boolean fits = l.fits.get(event.getClass());
        if (fits == Boolean.FALSE) return;
        try {
            l.call.accept(event);
            if (fits == null) l.fits.put(event.getClass(), Boolean.TRUE);
        } catch (ClassCastException e) {
            if (fits == null && isArgumentCast(e, event)) {
                l.fits.put(event.getClass(), Boolean.FALSE);
                return;
            }
            throw e;
        }
    }

    private static boolean isArgumentCast(ClassCastException e, Event event) {
        String msg = e.getMessage();
        // Once the JIT has compiled a hot cast it throws a pre-built exception with no message and
        // no stack; on a listener's first try with this event class, that is the argument cast.
        if (msg == null) return e.getStackTrace().length == 0;
        if (!msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) return false;
        StackTraceElement[] st = e.getStackTrace();
        for (StackTraceElement el : st) {
            String c = el.getClassName();
            if (c.contains("$$Lambda")) continue;
            // the first visible frame must be this bus's own lambda wrapper, not the listener's body
            return c.startsWith(EventBus.class.getName());
        }
        return false;
    }
}
