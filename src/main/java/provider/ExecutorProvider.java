package provider;

import core.Provider;
import core.ProviderUtils;

/**
 * Despite its name, this supplies a Clock from ClockModule.provideClock.
 */
public final class ExecutorProvider implements Provider {

    public static ExecutorProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static Clock createClock() {
        return ProviderUtils.resolve(ClockModule.provideClock());
    }

    @Override
    public Clock get() {
        return createClock();
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static final class InstanceHolder {
        private static final ExecutorProvider instance = new ExecutorProvider();
    }
}
