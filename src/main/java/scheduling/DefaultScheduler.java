/*
 * Hands events to transport backends off the caller's thread. schedule() queues work on the
 * injected executor, which looks up the backend named by the transport context and lets it
 * decorate the event. Then, through the Dispatcher's runSafely, it stores the event and asks the
 * WorkScheduler to run a job for that context. The TransportScheduleCallback receives null on
 * success, an IllegalArgumentException for an unknown backend, or the caught exception. All five
 * collaborators are fixed at construction and shared by every call.
 */
package scheduling;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import task.Dispatcher;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {
    /**
     * Records are logged under the TransportRuntime class name, not under this class.
     */
    private static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final com.google.android.datatransport.runtime.backends.BackendRegistry backendRegistry;
    private final WorkScheduler jobScheduler;
    private final com.google.android.datatransport.runtime.scheduling.persistence.EventStore eventStore;
    private final Dispatcher synchronizer;

    public DefaultScheduler(Executor executor, com.google.android.datatransport.runtime.backends.BackendRegistry backendRegistry,
                            WorkScheduler jobScheduler,
                            com.google.android.datatransport.runtime.scheduling.persistence.EventStore eventStore,
                            Dispatcher synchronizer) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public void schedule(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback) {
        // Returns at once, because the lookup, persisting and job scheduling all run later on the
        // executor, so the caller learns the outcome only through the callback.
        this.executor.execute(() -> {
            try {
                TransportBackend backend = this.backendRegistry.get(transportContext.getBackendName());
                EventInternal decorated;
                // An unregistered backend name ends the work before anything is decorated, stored
                // or scheduled.
                if (backend == null) {
                    String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                    LOGGER.warning(message);
                    callback.onSchedule(new IllegalArgumentException(message));
                    return;
                }
                decorated = backend.decorate(event);

                // Persisting and scheduling go to the Dispatcher as one supplier; the job is
                // requested only if persist returns without throwing.
                this.synchronizer.runSafely(() -> {
                    this.eventStore.persist(transportContext, decorated);
                    this.jobScheduler.schedule(transportContext, 1);
                    return null;
                });
                callback.onSchedule(null);
                return;
            } catch (Exception e) {
                LOGGER.warning("Error scheduling event " + e.getMessage());
                callback.onSchedule(e);
                return;
            }
        });
    }

}
