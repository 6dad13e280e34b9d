package app.resources;

public final class ResourceIds {
    public static final int baseResId;
    static {
        baseResId = 2130903721;
    }
}
