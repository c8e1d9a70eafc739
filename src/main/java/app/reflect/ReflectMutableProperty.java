/*
 * A writable property element: set takes a receiver and a value, and its Setter is a two-argument
 * function carrying FunctionModifiers.
 */
package app.reflect;

import kotlin.jvm.functions.Function2;

public interface ReflectMutableProperty extends ReflectElement, Function2 {
    Setter getSetter();

    interface Setter extends FunctionModifiers, Function2 {
    }

    Object set(Object receiver, Object value);
}
