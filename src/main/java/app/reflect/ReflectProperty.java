package app.reflect;

import a1.a_2;

public interface ReflectProperty extends ReflectElement, a_2 {
    Getter2 getGetter();

    /**
     * The getter is itself a function, so it carries function modifier flags.
     */
    interface Getter2 extends FunctionModifiers, a_2 {
    }

    Object get();
}
