/*
 * Wraps one nested Parcelable and writes only that to a parcel, with the shared EMPTY instance,
 * whose nested value is null, marking no state. Reading a null nested value stores EMPTY, and
 * passing EMPTY to the other constructor stores null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.Hfb866664;

/**
 * Parcelable base that carries a nested parcelable state.
 */
public abstract class ParcelableState implements Parcelable {

  public static final ParcelableState EMPTY = new ParcelableState() {
  };

  private final Parcelable parcelable;

  private ParcelableState() {
    this.parcelable = null;
  }

  protected ParcelableState(Parcel in, ClassLoader classLoader) {
    Parcelable state = in.readParcelable(classLoader);
    this.parcelable = state == null ? EMPTY : state;
  }

  protected ParcelableState(Parcelable parcelable) {
    if (parcelable == null) {
      // Null is rejected here; a caller with no state passes EMPTY instead.
      throw new IllegalArgumentException(Hfb866664._se_v1("").intern());
    }
    this.parcelable = (parcelable == EMPTY) ? null : parcelable;
  }

  public final Parcelable getParcelable() {
    return parcelable;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(parcelable, flags);
  }

  public static final Creator<ParcelableState> CREATOR = new ClassLoaderCreator<ParcelableState>() {

    @Override
    public ParcelableState createFromParcel(Parcel source, ClassLoader loader) {
      // This base creator can only rebuild EMPTY; any non-null nested value read here raises an
      // exception.
      Parcelable mustBeNull = source.readParcelable(loader);
      if (mustBeNull == null) {
        return EMPTY;
      }
      throw new IllegalStateException(Hfb866664._se_v1("").intern());
    }

    @Override
    public ParcelableState createFromParcel(Parcel source) {
      return createFromParcel(source, null);
    }

    @Override
    public ParcelableState[] newArray(int size) {
      return new ParcelableState[size];
    }
  };
}
