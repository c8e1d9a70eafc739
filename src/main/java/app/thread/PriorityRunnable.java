/*
 * Runnable wrapper that sets the running thread's priority to THREAD_PRIORITY_DEFAULT and then
 * runs the wrapped task on that same thread.
 */
package app.thread;

final class PriorityRunnable implements Runnable {
    private final Runnable runnable;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        this.runnable.run();
    }
}
