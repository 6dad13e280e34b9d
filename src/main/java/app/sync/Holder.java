/*
 * A private constructor keeps other classes from creating instances; the single string field
 * starts null.
 */
package app.sync;

public final class Holder
{
    private String cachedValue = null;

    private Holder()
    {
    }
}
