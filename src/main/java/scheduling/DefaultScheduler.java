package scheduling;

import com.google.android.datatransport.k_2;
import com.google.android.datatransport.runtime.backends.m_2;
import com.google.android.datatransport.runtime.i_2;
import com.google.android.datatransport.runtime.p_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.x_2;
import com.google.android.datatransport.runtime.u_2;

import task.Dispatcher;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Adds events to the store through a registered backend, off the caller's thread. The callback is
 * called once for each outcome.
 */
public class DefaultScheduler implements Scheduler {
    /**
     * Records are logged under the u_2 class name, not under this class.
     */
    private static final Logger LOGGER = Logger.getLogger(u_2.class.getName());
    private final Executor executor;
    private final com.google.android.datatransport.runtime.backends.e_2 backendRegistry;
    private final x_2 jobScheduler;
    private final com.google.android.datatransport.runtime.scheduling.persistence.d_2 eventStore;
    private final Dispatcher synchronizer;

    public DefaultScheduler(Executor executor, com.google.android.datatransport.runtime.backends.e_2 backendRegistry,
                            x_2 jobScheduler,
                            com.google.android.datatransport.runtime.scheduling.persistence.d_2 eventStore,
                            Dispatcher synchronizer) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public void schedule(p_2 transportContext, i_2 event, k_2 callback) {
        // schedule returns before any work is done. Lookup, storage and the callback all run on
        // the executor.
        this.executor.execute(() -> {
            try {
                m_2 backend = this.backendRegistry.a(transportContext.b());
                i_2 decorated;
                // A backend name that is not registered fails the callback with
                // IllegalArgumentException, and nothing is stored.
                if (backend == null) {
                    String message = String.format("Transport backend '%s' is not registered", transportContext.b());
                    LOGGER.warning(message);
                    callback.a(new IllegalArgumentException(message));
                    return;
                }
                decorated = backend.b(event);

                // The event is stored before the job is requested, so the job can already find it.
                // Both steps go through the synchronizer.
                this.synchronizer.runSafely(() -> {
                    this.eventStore.k0(transportContext, decorated);
                    this.jobScheduler.a(transportContext, 1);
                    return null;
                });
                callback.a(null);
                return;
            } catch (Exception e) {
                LOGGER.warning("Error scheduling event " + e.getMessage());
                callback.a(e);
                return;
            }
        });
    }

}
