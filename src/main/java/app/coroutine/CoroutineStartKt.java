package app.coroutine;

import Q0.n_2;
import Q0.o_2;
import Q0.t_2;

import a1.l_2;
import a1.p_2;

import kotlin.coroutines.d_2;

import kotlinx.coroutines.internal.k_2;

public abstract class CoroutineStartKt {
    /**
     * Reports the failure to completion, then rethrows it unchecked. If completion itself throws,
     * that throwable propagates instead.
     */
    private static final void resumeWithException(d_2 completion, Throwable th) {
        try {
            n_2.a_2 companion = n_2.p;
            completion.d(n_2.a(o_2.a(th)));
            throw th;
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * Any failure while creating or starting is sent to completion and then rethrown.
     */
    public static final void startCoroutine(p_2 block, Object receiver, d_2 completion, l_2 onCancellation) {
        try {
            d_2 intercepted = S0.b_2.b(S0.b_2.a(block, receiver, completion));
            n_2.a_2 companion = n_2.p;
            k_2.b(intercepted, n_2.a(t_2.a), onCancellation);
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    public static void startCoroutine$default(p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object marker) {
        // Bit 4 set in mask means onCancellation was omitted, so null is passed; for example, mask
        // 4 gives null.
        startCoroutine(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    /**
     * Same failure handling as startCoroutine, but for a continuation that already exists.
     */
    public static final void startCoroutineDirect(d_2 continuation, d_2 completion) {
        try {
            d_2 intercepted = S0.b_2.b(continuation);
            n_2.a_2 companion = n_2.p;
            k_2.c(intercepted, n_2.a(t_2.a), null, 2, null);
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
