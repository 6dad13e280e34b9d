package cn.jpush.android.data;

import apkmanager.stringen.v1.StringResolver;

/**
 * Holds a numeric code together with a label and a detail string.
 */
public class MessageInfo {
    public int code;
    public String label;
    public String detail;

    /**
     * @param code numeric code
     * @param label label text
     * @param detail detail text
     */
    public MessageInfo(int code, String label, String detail) {
        this.code = code;
        this.label = label;
        this.detail = detail;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(StringResolver._se_v1("").intern());
        builder.append(code);
        builder.append(StringResolver._se_v1("").intern());
        builder.append(label);
        builder.append('\'');
        builder.append(StringResolver._se_v1("").intern());
        builder.append(detail);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
