/*
 * Wraps a non-blocking NIO socket channel for client TCP traffic. connect opens the channel, polls
 * it until the connection completes, then registers it with a selector for reads, which receive
 * waits on. send checks the size against maxLength and pushes the bytes through writeData, which
 * loops until every byte is written. receive copies incoming bytes from a fixed 8 KB readBuffer
 * into the inherited receiveBuffer, counting them in receivedBytes until the inherited
 * targetLength is met, then returns what readData gives. connect and send report failures as
 * numeric codes, receive as CodedException, and close releases the selector and channel.
 */
package cn.jiguang.net;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;
import cn.jiguang.scheduler.CodedException;
import cn.jiguang.appinfo3.StreamUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * Description: Tcp连接封装，对于收到的数据，会以完整包方式返回
 */
public class TcpConnection extends BaseConnection {

    /**
     * Staging buffer for each channel read; after each copy it is compacted, so it is empty and
     * ready for writing again.
     */
    private ByteBuffer readBuffer;
    /**
     * Exclusive upper bound on outgoing message size, checked by send.
     */
    private final int maxLength;

    /**
     * lengthToRead goes into the inherited targetLength field, which receive compares
     * receivedBytes against; readBuffer is fixed at 8192 bytes, so one read moves at most that
     * much.
     */
    public TcpConnection(int maxLength, int lengthToRead) {
        this.maxLength = maxLength;
        this.readBuffer = ByteBuffer.allocate(8 * 1024);
        this.targetLength = lengthToRead;
    }


    /**
     * 写入数据到底层Socket
     */
    private boolean writeData(byte[] data) {
        String TAG = StringResolver._se_v1("").intern();
        try {
            if (!isConnected()) {
                Logger2.warnFilePrefixed(TAG, StringResolver._se_v1("").intern());
                return false;
            }

            // Null or empty data is refused before touching the channel, so send reports 103.
            if (data == null || data.length <= 0) {
                Logger2.debug(TAG, StringResolver._se_v1("").intern());
                return false;
            }

            ByteBuffer dataBuffer = ByteBuffer.wrap(data);
            int writeN = 0;
            // The channel is non-blocking, so one write may take only part of the buffer; the loop
            // repeats until every byte is gone, e.g. 10000 bytes might leave as 8192 then 1808.
            while (dataBuffer.hasRemaining()) {
                writeN += socketChannel.write(dataBuffer);
            }

            if (writeN > 0) {
                Logger2.verbose(TAG, StringResolver._se_v1("").intern() + writeN);
            } else if (writeN < 0) {
                Logger2.verbose(TAG, StringResolver._se_v1("").intern() + writeN);
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger2.warnFile(TAG, StringResolver._se_v1("").intern() + e);
            // Any write exception tears the connection down through close before false is
            // returned.
            close();
        }
        return false;
    }


    @Override
    public synchronized int connect(String ip, int port) {
        // Base class state is set up before the channel is opened.
        super.connect(ip, port);
        int result = 0;
        try {
            // connect
            socketChannel = SocketChannel.open();
            selector = Selector.open();
            // Non-blocking mode makes connect return at once, so completion is polled below.
            socketChannel.configureBlocking(false);
            InetSocketAddress address = new InetSocketAddress(ip, port);

            // connect
            socketChannel.connect(address);
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

            // wait for connect completed.
            long start = System.currentTimeMillis();
            // Polls every 10 ms; if running turns false it returns -991 without closing, and after
            // more than 3000 ms it closes and returns -994.
            while (!socketChannel.finishConnect()) {
                if (!running) {
                    Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                    return -991;
                }
                Thread.sleep(10);
                if (System.currentTimeMillis() - start > 3 * 1000) {
                    // connect timeout.
                    close();
                    return -994;
                }
            }

            // running is checked again because it may have changed between the last poll and
            // completion.
            if (!running) {
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                return -991;
            }
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

            // register.
            socketChannel.register(selector, SelectionKey.OP_READ);
        } catch (Throwable t) {
            Logger2.warnFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + t);
            close();
            // Any failure closes the connection; only SocketTimeoutException maps to -994,
            // everything else to -1000, while 0 means success.
            result = t instanceof SocketTimeoutException ? -994 : -1000;
        }
        return result;
    }

    @Override
    public int send(byte[] data) {

        String method = StringResolver._se_v1("").intern();
        // check data
        if (data == null) {
            Logger2.debug(method, StringResolver._se_v1("").intern());
            return 103;
        }
        Logger2.debug(method, StringResolver._se_v1("").intern() + data.length);

        // check length.
        if (data.length >= maxLength) {
            Logger2.debug(method, StringResolver._se_v1("").intern() + maxLength);
            return 6026;
        }

        // send
        boolean success = writeData(data);
        // A write failure shares code 103 with null data.
        if (!success) {
            return 103;
        }
        return 0;
    }

    @Override
    public ByteBuffer receive(int timeout) throws CodedException {

        String TAG = StringResolver._se_v1("").intern();
        // oneLength keeps the size of the last chunk copied and is only used in the final log.
        int oneLength = 0;
        // stays 1048576 until a complete packet length is known
        int targetLength = 1048576;
        try {
            // not connected
            if (!isConnected()) {
                throw new CodedException(-991, StringResolver._se_v1("").intern());
            }

            // Data already available is tried first; only a non-null result from readData returns
            // early, otherwise the selector loop runs.
            int available = available();
            if (available > 0) {
                ByteBuffer buffer = readData(available);
                if (buffer != null) {
                    return buffer;
                }
            }
            int selectN;
            while (true) {
                // The loop ends on disconnect or once receivedBytes reaches the local
                // targetLength, which only changes after receivedBytes reaches the field
                // targetLength.
                if (!isConnected() || receivedBytes >= targetLength) {
                    break;
                }
                if (timeout > 0) {
                    selectN = selector.select(timeout);
                } else {
                    selectN = selector.select();
                }
                // With a positive timeout an empty select becomes a -994 CodedException; with
                // timeout 0 or less select blocks and an empty wakeup just loops again.
                if (selectN == 0) {
                    Logger2.debug(TAG, StringResolver._se_v1("").intern() + selectN + StringResolver._se_v1("").intern() + timeout);
                    if (timeout > 0) {
                        throw new CodedException(-994, StringResolver._se_v1("").intern());
                    }
                    continue;
                }

                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    SocketChannel channel = (SocketChannel) key.channel();
                    if (key.isReadable()) {
                        int n = channel.read(readBuffer);
                        // A negative count means end of stream, reported as -996.
                        if (n < 0) {
                            throw new CodedException(-996, StringResolver._se_v1("").intern() + n);
                        }

                        ((Buffer) readBuffer).flip();
                        oneLength = readBuffer.limit();
                        // The whole chunk must fit in receiveBuffer; put then drains readBuffer,
                        // so compact leaves position 0 and limit 8192. If it does not fit, -996 is
                        // thrown and the chunk stays in readBuffer.
                        if (receiveBuffer.remaining() >= oneLength) {
                            receiveBuffer.put(readBuffer);
                            receivedBytes += oneLength;
                            readBuffer.compact();

                            if (receivedBytes < this.targetLength) {
                                Logger2.debug(TAG, StringResolver._se_v1("").intern() + receivedBytes + StringResolver._se_v1("").intern() + oneLength + StringResolver._se_v1("").intern() + n);
                            } else {
                                // Once the field target is met, the local target becomes
                                // available(), which ends the loop if receivedBytes already
                                // reaches it.
                                targetLength = available();
                            }
                        } else {
                            throw new CodedException(-996, StringResolver._se_v1("").intern() + receiveBuffer.remaining() + StringResolver._se_v1("").intern() + oneLength);
                        }

                    } else if (key.isWritable()) {
                        // do nothing.
                    }

                    // remove;
                    it.remove();
                }

            }

        } catch (Throwable e) {
            // Exceptions are normalised: socket timeouts become -994, a CodedException passes
            // through unchanged, anything else becomes -997.
            if (e instanceof SocketTimeoutException) {
                throw new CodedException(-994, e.getMessage());
            }
            if (e instanceof CodedException) {
                throw (CodedException) e;
            } else {
                throw new CodedException(-997, e.getMessage());
            }
        }

        // A value still at 1048576 means the loop ended without meeting the target, e.g. after a
        // disconnect, reported as -997; otherwise readData(targetLength) supplies the result and
        // null becomes -1001.
        if (targetLength == 1048576) {
            throw new CodedException(-997, StringResolver._se_v1("").intern());
        } else {
            Logger2.debug(TAG, StringResolver._se_v1("").intern() + oneLength + StringResolver._se_v1("").intern() + receivedBytes + StringResolver._se_v1("").intern() + targetLength);
            ByteBuffer buffer = readData(targetLength);
            if (buffer == null) {
                throw new CodedException(-1001, StringResolver._se_v1("").intern());
            }
            return buffer;
        }
    }

    @Override
    public void close() {
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        super.close();
        // The field is copied to a local before the null check and close.
        Selector selector = this.selector;
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                // ignored
            }
        }
        // The channel is closed without raising errors and the field is cleared; connect opens a
        // new one each time.
        StreamUtils.closeQuietly(socketChannel);
        socketChannel = null;
    }
}
