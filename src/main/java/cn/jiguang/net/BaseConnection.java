package cn.jiguang.net;

import cn.jiguang.scheduler.CodedException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Base of the push socket: the received bytes wait in receiveBuffer until a whole packet is there.
 * A packet starts with its length (2 bytes, big-endian, top bit masked), counted with the header;
 * targetLength is how many bytes must be in before that length can be read.
 */
public abstract class BaseConnection {
    protected SocketChannel socketChannel;
    protected Selector selector;
    protected volatile boolean running;
    protected ByteBuffer receiveBuffer;
    protected int receivedBytes;
    protected int targetLength;

    public int connect(String ip, int port) {
        running = true;
        receiveBuffer = ByteBuffer.allocate(64 * 1024);
        receivedBytes = 0;
        return 0;
    }

    public abstract int send(byte[] data);

    public abstract ByteBuffer receive(int timeout) throws CodedException;

    public void close() {
        running = false;
        receiveBuffer = null;
        receivedBytes = 0;
    }

    public boolean isConnected() {
        return running && socketChannel != null && socketChannel.isConnected();
    }

    // Length of the next packet once its header is in, else 0.
    protected int available() {
        if (receiveBuffer == null || receivedBytes < Math.max(targetLength, 2)) {
            return 0;
        }
        return receiveBuffer.getShort(0) & 32767;
    }

    // Takes the first len bytes out of receiveBuffer; null while fewer are in.
    protected ByteBuffer readData(int len) {
        if (receiveBuffer == null || len <= 0 || receivedBytes < len) {
            return null;
        }
        byte[] data = new byte[len];
        ((Buffer) receiveBuffer).flip();
        receiveBuffer.get(data);
        receiveBuffer.compact();
        receivedBytes -= len;
        return ByteBuffer.wrap(data);
    }
}
