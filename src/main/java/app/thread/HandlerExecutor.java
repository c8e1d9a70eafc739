/*
 * Executor that runs each task by posting it to a MainHandler on the given Looper. Tasks then run
 * one at a time, in posting order, on that Looper's thread, and execute returns without waiting
 * for them.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

import app.handler.MainHandler;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(Looper looper) {
        this.handler = new MainHandler(looper);
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
