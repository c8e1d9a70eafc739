/*
 * Combines the classifier and member views with a name accessor.
 */
package app.reflect;

public interface ReflectNamed extends ReflectClassifier, ReflectMember {
    String getName();
}
