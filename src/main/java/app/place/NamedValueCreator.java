package app.place;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a NamedValue back in the order writeToParcel writes it.
 */
final class NamedValueCreator implements Parcelable.Creator<NamedValue> {
    @Override
    public NamedValue createFromParcel(Parcel in) {
        return new NamedValue(in.readString(), in.readString(), in.readDouble());
    }

    @Override
    public NamedValue[] newArray(int size) {
        return new NamedValue[size];
    }
}
