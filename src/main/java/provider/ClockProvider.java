/*
 * Supplies a Clock by passing ClockModule.provideClock through ProviderUtils.resolve. getInstance
 * shares a single provider, which keeps no Clock of its own: get and createClock repeat the whole
 * call every time.
 */
package provider;

import core.Provider;
import core.ProviderUtils;

/**
 * Supplies the Clock from ClockModule.provideClock.
 */
public final class ClockProvider implements Provider {

    public static ClockProvider getInstance() {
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
        private static final ClockProvider instance = new ClockProvider();
    }
}
