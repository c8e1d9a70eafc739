/*
 * ThreadFactory that builds each thread with the default factory and wraps its task in a
 * PriorityRunnable, which resets the thread priority before the task runs. Every thread it creates
 * gets the same fixed name.
 */
package app.thread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String name;

    public NamedThreadFactory(String name) {
        // A null name fails here, at construction, rather than later when a thread is created.
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // This replaces the pool-numbered name that the default factory assigned.
        newThread.setName(this.name);
        return newThread;
    }
}
