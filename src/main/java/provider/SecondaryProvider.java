package provider;

import core.Provider;
import core.ProviderUtils;

/**
 * This supplies the clock from provideSecondary, not provideClock. Keep it apart from
 * ClockProvider.
 */
public final class SecondaryProvider implements Provider {

    public static SecondaryProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static Clock createSecondary() {
        return ProviderUtils.resolve(ClockModule.provideSecondary());
    }

    @Override
    public Clock get() {
        return createSecondary();
    }

    /**
     * The holder class makes the instance lazy, and class initialization makes it thread-safe.
     */
    private static final class InstanceHolder {
        private static final SecondaryProvider instance = new SecondaryProvider();
    }
}
