package app.crash;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ThreadExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holds this as a "not looked up yet" marker; afterwards it holds the Method, or null if the
     * method is unavailable.
     */
    private volatile Object preHandler = this;

    public ThreadExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    /**
     * The lookup runs once and its result is cached, including null, so a failed lookup is never
     * retried.
     */
    private final Method getPreHandler() {
        Object obj = this.preHandler;
        if (obj != this) {
            return (Method) obj;
        }
        Method method = null;
        try {
            Method method2 = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            // Only a public static method is accepted, because it is invoked with a null receiver.
            if (Modifier.isPublic(method2.getModifiers()) && Modifier.isStatic(method2.getModifiers())) {
                method = method2;
            }
        } catch (Throwable unused) {
        }
        this.preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable th) throws IllegalAccessException, InvocationTargetException {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
        // Only API 26 and 27 forward to the pre-handler; on other versions this does nothing.
        if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
            Method preHandler = getPreHandler();
            if (preHandler != null) {
                Object invoke = preHandler.invoke(null, new Object[0]);
                // A result that is not a handler is treated as no handler.
                if (!(invoke instanceof Thread.UncaughtExceptionHandler)) {
                    invoke = null;
                }
                uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) invoke;
            } else {
                uncaughtExceptionHandler = null;
            }
            if (uncaughtExceptionHandler != null) {
                Thread currentThread = Thread.currentThread();
                uncaughtExceptionHandler.uncaughtException(currentThread, th);
            }
        }
    }
}
