/*
 * Runs a supplier's work through runSafely and returns its result.
 */
package task;

public interface Dispatcher {
    Object runSafely(Supplier supplier);

    public interface Supplier {
        Object get();
    }
}
