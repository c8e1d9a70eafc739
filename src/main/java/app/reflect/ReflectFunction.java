/*
 * Describes a callable member that can be invoked with positional arguments or with an argument
 * map, and exposes its signature, Visibility and inheritance modifiers.
 */
package app.reflect;

import java.util.List;
import java.util.Map;

public interface ReflectFunction extends ReflectMember {
    Object call(Object... args);

    Object callBy(Map args);

    List getParameters();

    ReflectType getReturnType();

    List getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
