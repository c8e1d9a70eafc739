/*
 * Starts a coroutine from a block and receiver, or resumes a given continuation, by intercepting
 * it and resuming it with Unit in a cancellable way. Any throwable raised while creating or
 * dispatching is first delivered to the completion continuation as a failure result. It is then
 * rethrown to the caller, unchecked, through the generic rethrow helper.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStartKt {
    private static final void resumeWithException(Continuation completion, Throwable th) {
        try {
            completion.resumeWith(ResultKt.createFailure(th));
            // Rethrowing after resumeWith lets the caller see the same failure as well. The catch
            // below rethrows it, or anything resumeWith itself threw, without a checked
            // declaration.
            throw th;
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    public static void startCoroutine$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // When the mask has the bit of value 4 set, onCancellation is dropped and null is passed
        // instead.
        startCoroutine(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    public static final void startCoroutineDirect(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
