package scheduling;

import core.Provider;
import core.ProviderUtils;

import function.Factory;

import provider.Clock;

public final class JobSchedulerFactory implements Provider {
    /**
     * Despite its name, this factory supplies the Clock that the config is built from.
     */
    private final Factory contextProvider;

    public JobSchedulerFactory(Factory contextProvider) {
        super();
        this.contextProvider = contextProvider;
    }

    public static com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig createJobScheduler(Clock clock) {
        return ProviderUtils.resolve(SchedulingConfigModule.config(clock));
    }

    public static JobSchedulerFactory create(Factory contextProvider) {
        return new JobSchedulerFactory(contextProvider);
    }

    @Override
    public com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig get() {
        return createJobScheduler((Clock)this.contextProvider.get());
    }
}
