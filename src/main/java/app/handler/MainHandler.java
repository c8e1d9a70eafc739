/*
 * Handler subclass whose no-argument constructor binds to the current thread's Looper, while the
 * other binds to the given Looper.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler {
    private final Looper mainLooper = Looper.getMainLooper();

    public MainHandler() {
    }

    public MainHandler(Looper looper) {
        super(looper);
    }
}
