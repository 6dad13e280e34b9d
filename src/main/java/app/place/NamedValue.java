/*
 * Immutable name, label and numeric value that can travel in a Parcel; the constructor's type
 * argument is stored as the label. writeToParcel writes name, then label, then value, so
 * NamedValueCreator must read them back in that same order.
 */
package app.place;

import android.os.Parcel;
import android.os.Parcelable;

public final class NamedValue implements Parcelable{
    private final String name;
    private final double value;

    private final String label;


    public NamedValue(String name, String type, double value) {
        this.name = name;
        this.label = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() { return 0; }


    public String getLabel() {
        return label;
    }

    public double getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeString(this.name);
        out.writeString(this.label);
        out.writeDouble(this.value);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<NamedValue> CREATOR = new NamedValueCreator();
}
