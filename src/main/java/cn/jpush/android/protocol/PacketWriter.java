package cn.jpush.android.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Request body writer, big-endian as the responses are read; byte arrays and strings go with a short length first.
public class PacketWriter {
    private final ByteArrayOutputStream bytes;
    private final DataOutputStream out;

    public PacketWriter(int capacity) {
        bytes = new ByteArrayOutputStream(capacity);
        out = new DataOutputStream(bytes);
    }

    public void writeShort(int value) {
        try {
            out.writeShort(value);
        } catch (IOException ignored) {
        }
    }

    public void writeByte(byte value) {
        try {
            out.writeByte(value);
        } catch (IOException ignored) {
        }
    }

    public void writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException ignored) {
        }
    }

    public void writeLong(long value) {
        try {
            out.writeLong(value);
        } catch (IOException ignored) {
        }
    }

    public void writeBytes(byte[] value) {
        writeShort(value.length);
        try {
            out.write(value);
        } catch (IOException ignored) {
        }
    }

    public void writeString(String value) {
        writeBytes(PacketBuilder.toBytes(value == null ? "" : value));
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
