// Plain stand-in for Forge: base class of every event posted on an IEventBus.
package net.minecraftforge.eventbus.api;

/**
 * Unlike Forge's Event, Result has no ALLOW and there is no getResult, so a result that is set
 * cannot be read back.
 */
public class Event {
    public enum Result { DENY, DEFAULT }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class) || hasAnnotationUp(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (cancel && !isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel a non-cancelable event " + getClass().getName());
        }
        canceled = cancel;
    }

    public void setResult(Result value) {
        result = value;
    }

    private boolean hasAnnotationUp(Class<? extends java.lang.annotation.Annotation> a) {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(a)) return true;
        }
        return false;
    }
}
