// Plain stand-in for Forge: a mod-loading stage event whose enqueued work runs right away.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    public ParallelDispatchEvent() {
    }

    /**
     * Runs the work at once on the calling thread, whereas Forge queues it for the main thread.
     */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        try {
            work.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
