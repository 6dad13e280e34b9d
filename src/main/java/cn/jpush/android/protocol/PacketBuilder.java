/*
 * Static helpers that serialise request bodies into byte arrays through a PacketWriter, each
 * writing its fields in a fixed order. Strings go through toBytes, which encodes with a named
 * charset and falls back to the platform default charset if that encoding fails.
 */
package cn.jpush.android.protocol;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.helper.Logger;

public class PacketBuilder {


    /**
     * The order is cmd as a short, the version byte and proxyEid as a long, then the string bytes;
     * the string is written only when it is non-empty.
     */
    public static byte[] encodeFull(int cmd, byte version, long proxyEid, String compress2gzip) {
        PacketWriter buffer = new PacketWriter(128);
        buffer.writeShort(cmd);
        buffer.writeByte(version);
        buffer.writeLong(proxyEid);

        if(!TextUtils.isEmpty(compress2gzip)) {
            buffer.writeBytes(toBytes(compress2gzip));
        }
        return buffer.toByteArray();
    }

    public static byte[] encodeIntText(int code, String output) {
        PacketWriter buffer = new PacketWriter(1024 * 8);
        buffer.writeInt(code);
        buffer.writeString(output);
        return buffer.toByteArray();
    }

    /**
     * The fixed ints 7 and 1 always come before the payload; a null string becomes an empty
     * payload instead of failing.
     */
    public static byte[] encodeRegister(String bool2s) {
        PacketWriter buffer = new PacketWriter(128);
        buffer.writeInt(7);
        buffer.writeInt(1);
        byte[] payload = new byte[0];
        if (bool2s != null) {
            payload = toBytes(bool2s);
        }
        buffer.writeBytes(payload);
        return buffer.toByteArray();
    }

    /**
     * A null or empty appKey writes zero key bytes, so the flag byte comes right after whatever is
     * already in the buffer.
     */
    public static byte[] encodeWithFlag(String appKey, byte something) {
        PacketWriter buffer = new PacketWriter(1024 * 8);
        byte[] eappKey = TextUtils.isEmpty(appKey) ? new byte[0] : toBytes(appKey);
        buffer.writeBytes(eappKey);
        buffer.writeByte(something);
        return buffer.toByteArray();
    }

    /**
     * tels is written only when typeTel is 10, so tel must be non-null always and tels must be
     * non-null when typeTel is 10.
     */
    public static byte[] encodePair(String tels, int typeTel, String tel) {
        PacketWriter buffer = new PacketWriter(1024 * 8);
        if (typeTel == 10) {
            buffer.writeBytes(toBytes(tels));
        }
        byte[] etel = toBytes(tel);
        buffer.writeBytes(etel);
        return buffer.toByteArray();
    }

    /**
     * On an encoding failure the error is logged and the platform default charset is used. A null
     * str still throws NullPointerException, because the catch block calls getBytes on it again.
     */
    public static byte[] toBytes(String str) {
        try {
            return str.getBytes(Hfb866664._se_v1("").intern());
        } catch (Throwable e) {
            Logger.ee(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + e.getMessage());
            return str.getBytes();
        }
    }

    public static byte[] encodeText(String str) {
        PacketWriter buffer = new PacketWriter(1024 * 8);
        byte[] e = toBytes(str);
        buffer.writeBytes(e);
        return buffer.toByteArray();
    }
}
