/*
 * Wraps a java.util.UUID as an immutable value: a null or missing argument yields a random UUID,
 * equality and hashing follow the wrapped UUID, and toString removes a resolved substring from the
 * UUID's canonical text.
 */
package cn.jiguang.uuid;

import apkmanager.stringen.v1.StringResolver;

import java.util.UUID;

public final class UuidWrapper {

    public static final UuidWrapper NIL = new UuidWrapper(new UUID(0L, 0L));

    private final UUID uuid;

    public UuidWrapper() {
        this(null);
    }

    public UuidWrapper(UUID uuid) {
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || UuidWrapper.class != other.getClass()) {
            return false;
        }

        UuidWrapper that = (UuidWrapper) other;
        // UUID.compareTo returns zero exactly when the two UUIDs are equal, which keeps this
        // consistent with hashCode.
        return uuid.compareTo(that.uuid) == 0;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        String value = uuid.toString();
        value = value.replace(StringResolver._se_v1("").intern(), "");
        return value;
    }
}
