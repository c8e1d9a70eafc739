/*
 * Extends ReflectFunction with boolean queries for Kotlin function modifiers, and is itself a
 * Kotlin Function.
 */
package app.reflect;

import kotlin.Function;

public interface FunctionModifiers extends ReflectFunction, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
