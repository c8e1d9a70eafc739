/*
 * Builds DefaultScheduler instances from five untyped factories for the executor, backend
 * registry, work scheduler, event store and dispatcher. get() asks every factory for a value on
 * each call, casts each one and passes them to createScheduler. Because createScheduler always
 * uses new, two get() calls yield two separate schedulers. Any sharing between them depends only
 * on what the factories return.
 */
package scheduling;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import core.Provider;

import function.Factory;

import task.Dispatcher;

import java.util.concurrent.Executor;

public final class SchedulerFactory implements Provider {

    /**
     * Factory values are untyped, so get() casts each one, and a factory that yields the wrong
     * type fails there with a ClassCastException.
     */
    private final Factory executorFactory;
    private final Factory backendRegistryFactory;
    private final Factory jobSchedulerFactory;
    private final Factory eventStoreFactory;
    private final Factory dispatcherFactory;

    public SchedulerFactory(Factory executorFactory, Factory backendRegistryFactory,
                              Factory jobSchedulerFactory,
                              Factory eventStoreFactory,
                              Factory dispatcherFactory) {
        super();
        this.executorFactory = executorFactory;
        this.backendRegistryFactory = backendRegistryFactory;
        this.jobSchedulerFactory = jobSchedulerFactory;
        this.eventStoreFactory = eventStoreFactory;
        this.dispatcherFactory = dispatcherFactory;
    }

    /**
     * Static shorthand for the constructor, taking the factories in the same order.
     */
    public static SchedulerFactory create(Factory executorFactory, Factory backendRegistryFactory, Factory jobSchedulerFactory, Factory eventStoreFactory, Factory dispatcherFactory) {
        return new SchedulerFactory(executorFactory, backendRegistryFactory, jobSchedulerFactory, eventStoreFactory, dispatcherFactory);
    }

    /**
     * Static so callers holding ready instances can build a scheduler without any factories.
     */
    public static DefaultScheduler createScheduler(Executor executor, com.google.android.datatransport.runtime.backends.BackendRegistry backendRegistry, com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler jobScheduler, EventStore eventStore, Dispatcher dispatcher) {
        return new DefaultScheduler(executor, backendRegistry, jobScheduler, eventStore, dispatcher);
    }

    @Override
    public DefaultScheduler get() {
        // Arguments are drawn left to right, so the executor factory is asked first and the
        // dispatcher factory last.
        return this.createScheduler((Executor)executorFactory.get(),
                (com.google.android.datatransport.runtime.backends.BackendRegistry)backendRegistryFactory.get(),
                (com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler)jobSchedulerFactory.get(),
                (EventStore)eventStoreFactory.get(),
                (Dispatcher)dispatcherFactory.get());
    }
}
