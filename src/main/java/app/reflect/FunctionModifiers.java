package app.reflect;

import Q0.c_2;

/**
 * Adds modifier flags to a function, each a read-only boolean query.
 */
public interface FunctionModifiers extends ReflectFunction, c_2 {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
