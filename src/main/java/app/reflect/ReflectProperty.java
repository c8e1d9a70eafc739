/*
 * A readable property element that is itself a no-argument function; its Getter is a no-argument
 * function carrying FunctionModifiers.
 */
package app.reflect;

import kotlin.jvm.functions.Function0;

public interface ReflectProperty extends ReflectElement, Function0 {
    Getter getGetter();

    interface Getter extends FunctionModifiers, Function0 {
    }

    Object get();
}
