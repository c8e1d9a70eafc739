/*
 * Supplies a WorkScheduler on demand. get() draws a Context, EventStore, SchedulerConfig and Clock
 * from four untyped factories on every call. It casts them and passes them to
 * createSchedulingService, which delegates construction to SchedulingModule.workScheduler and
 * returns the result through ProviderUtils.resolve.
 */
package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import core.Provider;
import core.ProviderUtils;

import function.Factory;

import provider.Clock;

/**
 * Builds the WorkScheduler that DefaultScheduler asks to run jobs, from a context, event store, config and
 * clock.
 */
public final class SchedulingServiceFactory implements Provider {
    /**
     * Each field is an untyped Factory, so a wrong value type surfaces as a ClassCastException
     * inside get().
     */
    private final Factory contextProvider;
    private final Factory eventStoreFactory;
    private final Factory schedulerConfigFactory;
    private final Factory clockFactory;

    public SchedulingServiceFactory(Factory contextProvider, Factory eventStoreFactory,
                                    Factory schedulerConfigFactory,
                                    Factory clockFactory) {
        super();
        this.contextProvider = contextProvider;
        this.eventStoreFactory = eventStoreFactory;
        this.schedulerConfigFactory = schedulerConfigFactory;
        this.clockFactory = clockFactory;
    }


    /**
     * Static shorthand for the constructor with the same argument order.
     */
    public static SchedulingServiceFactory create(Factory contextProvider, Factory eventStoreFactory, Factory schedulerConfigFactory, Factory clockFactory) {
        return new SchedulingServiceFactory(contextProvider, eventStoreFactory, schedulerConfigFactory, clockFactory);
    }
    /**
     * Static so a caller that already holds the four inputs can skip the factories; nothing here
     * checks the arguments before handing them on.
     */
    public static com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler createSchedulingService(Context context, EventStore eventStore, com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig config, Clock clock) {

        return ProviderUtils.resolve(SchedulingModule.workScheduler(context, eventStore, config, clock));
    }

    @Override
    public com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler get() {
        // Each factory is asked again on every call, so nothing is cached here.
        return this.createSchedulingService((Context)contextProvider.get(),
                (EventStore) eventStoreFactory.get(),
                (com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig) schedulerConfigFactory.get(),
                (Clock) clockFactory.get());
    }
}
