/*
 * Builds a SchedulerConfig from a Clock. The instance keeps the Factory it was given, and on each
 * get it takes a Clock from it and passes it to SchedulingConfigModule.config; the result goes
 * through ProviderUtils.resolve. The static createSchedulerConfig does the same for a Clock the
 * caller already has.
 */
package scheduling;

import core.Provider;
import core.ProviderUtils;

import function.Factory;

import provider.Clock;

public final class SchedulerConfigFactory implements Provider {
    /**
     * Supplies the Clock that the config is built from.
     */
    private final Factory clockProvider;

    public SchedulerConfigFactory(Factory clockProvider) {
        super();
        this.clockProvider = clockProvider;
    }

    public static com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig createSchedulerConfig(Clock clock) {
        return ProviderUtils.resolve(SchedulingConfigModule.config(clock));
    }

    public static SchedulerConfigFactory create(Factory clockProvider) {
        return new SchedulerConfigFactory(clockProvider);
    }

    @Override
    public com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig get() {
        // Throws ClassCastException if the factory yields something other than a Clock.
        return createSchedulerConfig((Clock)this.clockProvider.get());
    }
}
