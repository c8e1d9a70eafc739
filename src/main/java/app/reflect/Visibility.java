package app.reflect;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * Built once from values(), which lists constants in declaration order.
     */
    private static final U0.a_2 entries = U0.b_2.a(values());
}
