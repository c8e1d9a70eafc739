package scheduling;

import com.google.android.datatransport.k_2;
import com.google.android.datatransport.runtime.i_2;
import com.google.android.datatransport.runtime.p_2;

/**
 * Accepts one event for a transport context and reports the result through the callback.
 */
public interface Scheduler {
    void schedule(p_2 transportContext, i_2 event, k_2 callback);
}
