package app.place;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location result as the service sends it to its clients. Its type says where it comes from: 61 a GPS fix,
 * 161 a network location, 62 no data to locate by, 63 a failed network request, 505 an app key not authorised,
 * 0 nothing. An unknown position is Double.MIN_VALUE.
 */
public class PlaceRecord implements Parcelable {
    private int type = 0;
    private String title = null;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private double altitude = Double.MIN_VALUE;
    private float heading = 0.0F;
    private int count = 0;
    private String key = "";
    private String infoId = "";
    private String infoTitle = "";
    private String infoName = "";
    private String infoLink = "";
    private String infoExtra = "";

    public PlaceRecord() {
    }

    public PlaceRecord(PlaceRecord other) {
        type = other.type;
        title = other.title;
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        heading = other.heading;
        count = other.count;
        key = other.key;
        infoId = other.infoId;
        infoTitle = other.infoTitle;
        infoName = other.infoName;
        infoLink = other.infoLink;
        infoExtra = other.infoExtra;
    }

    /** The location server's reply: {"type", "latitude", "longitude", "title", "key", "info": {"id", "title", "name", "link", "extra"}} */
    public PlaceRecord(String json) throws JSONException {
        JSONObject reply = new JSONObject(json);
        type = reply.getInt("type");
        latitude = reply.optDouble("latitude", Double.MIN_VALUE);
        longitude = reply.optDouble("longitude", Double.MIN_VALUE);
        title = reply.optString("title", null);
        key = reply.optString("key");
        JSONObject info = reply.optJSONObject("info");
        if (info != null) {
            infoId = info.optString("id");
            infoTitle = info.optString("title");
            infoName = info.optString("name");
            infoLink = info.optString("link");
            infoExtra = info.optString("extra");
        }
    }

    private PlaceRecord(Parcel in) {
        type = in.readInt();
        title = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        heading = in.readFloat();
        count = in.readInt();
        key = in.readString();
        infoId = in.readString();
        infoTitle = in.readString();
        infoName = in.readString();
        infoLink = in.readString();
        infoExtra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(title);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(altitude);
        out.writeFloat(heading);
        out.writeInt(count);
        out.writeString(key);
        out.writeString(infoId);
        out.writeString(infoTitle);
        out.writeString(infoName);
        out.writeString(infoLink);
        out.writeString(infoExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlaceRecord> CREATOR = new Parcelable.Creator<PlaceRecord>() {
        @Override
        public PlaceRecord createFromParcel(Parcel in) {
            return new PlaceRecord(in);
        }

        @Override
        public PlaceRecord[] newArray(int size) {
            return new PlaceRecord[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The name of the coordinate type of the position */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    /** The number of cells the position was found by */
    public void setCount(int count) {
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoName() {
        return infoName;
    }

    public String getInfoLink() {
        return infoLink;
    }

    public String getInfoExtra() {
        return infoExtra;
    }
}
