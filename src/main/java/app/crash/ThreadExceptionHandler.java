/*
 * Coroutine exception handler that acts only on Android 8.0 and 8.1 (API 26 and 27), and does
 * nothing on any other version. There it forwards the exception and the current thread to the
 * pre-handler returned by a static Thread method found through reflection. The lookup runs on
 * first use, and its outcome, a Method or null, is cached in a volatile field.
 */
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
     * Holding this instance means the lookup has not run yet. Afterwards the field holds the
     * Method or null, so a failed lookup is not retried.
     */
    private volatile Object preHandler = this;

    public ThreadExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private final Method getPreHandler() {
        Object obj = this.preHandler;
        if (obj != this) {
            return (Method) obj;
        }
        Method method = null;
        try {
            Method candidate = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            // Only a public static method is kept, since it is invoked with a null receiver.
            if (Modifier.isPublic(candidate.getModifiers()) && Modifier.isStatic(candidate.getModifiers())) {
                method = candidate;
            }
        } catch (Throwable unused) {
        }
        this.preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable th) throws IllegalAccessException, InvocationTargetException {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method preHandler = getPreHandler();
            if (preHandler != null) {
                Object result = preHandler.invoke(null, new Object[0]);
                // A null or non-handler return value is treated as no handler, so nothing is
                // reported.
                if (!(result instanceof Thread.UncaughtExceptionHandler)) {
                    result = null;
                }
                uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) result;
            } else {
                uncaughtExceptionHandler = null;
            }
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), th);
            }
        }
    }
}
