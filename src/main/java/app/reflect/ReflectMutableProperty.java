package app.reflect;

import a1.p_2;

public interface ReflectMutableProperty extends ReflectElement, p_2 {
    Setter2 getSetter();

    /**
     * The setter is itself a function and carries the same modifier flags.
     */
    interface Setter2 extends FunctionModifiers, p_2 {
    }

    Object set(Object obj, Object obj2);
}
