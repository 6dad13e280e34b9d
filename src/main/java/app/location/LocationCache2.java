/*
 * Buffers encoded location reports in memory lists and fixed-slot files, then hands them to an
 * uploader. reportLocation builds one of three payload kinds from cell, Wi-Fi scan and location,
 * encodes it with Jni.e and passes it to enqueue, which picks a list by Config.queueType. When a
 * list reaches queueLimit, flushQueue moves its oldest entries into that list's file and spills
 * into the next file once a file is full. pollAny drains lists and files newest-first, then falls
 * back to three header sections of a shared cache file, and the inner Collector pulls entries
 * through getEntry into one upload batch. All queues, paths and the last location and scan are
 * static state shared by every caller.
 */
package app.location;

import android.location.Location;
import android.net.wifi.ScanResult;

import app.wifi.CellInfo2;
import app.wifi.CellLocator;
import app.wifi.LocationManagerHolder;
import app.wifi.WifiScanSnapshot;
import app.wifi.WifiScanner;

import apkmanager.stringen.v1.StringResolver;

import net.jalvovia.Config;
import net.jalvovia.LocationLog;
import net.jalvovia.NetworkConfig;
import net.jalvovia.NetworkRequest2;

import com.baidu.location.Jni;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All caching state is static; the single instance only owns the Collector used by upload.
 */
public class LocationCache2 {

    /**
     * Properties 1 to 3 each pair a list with a file; property 4 reuses the tertiary list with the
     * quaternary file in pollEntry and flushQueue.
     */
    private static final int QUEUE_PRIMARY = 1;
    private static final int QUEUE_SECONDARY = 2;
    private static final int QUEUE_TERTIARY = 3;
    private static final int QUEUE_QUATERNARY = 4;

    /**
     * Oldest entries sit at index 0: enqueue appends, flushQueue writes from the front and
     * pollEntry takes from the back.
     */
    private static ArrayList<String> primaryQueue = new ArrayList<>();
    private static ArrayList<String> secondaryQueue = new ArrayList<>();
    private static ArrayList<String> tertiaryQueue = new ArrayList<>();

    /**
     * All paths sit under the NetworkConfig.userAgent directory, which createCacheFile creates;
     * cacheDirPath is the shared file read by readEntries.
     */
    private static String cacheDirPath = NetworkConfig.userAgent + StringResolver.resolve("").intern();
    private static final String primaryFilePath = NetworkConfig.userAgent + StringResolver.resolve("").intern();
    private static final String secondaryFilePath = NetworkConfig.userAgent + StringResolver.resolve("").intern();
    private static final String tertiaryFilePath = NetworkConfig.userAgent + StringResolver.resolve("").intern();
    private static final String quaternaryFilePath = NetworkConfig.userAgent + StringResolver.resolve("").intern();

    /**
     * Set lazily by readEntries and reset to null when the file is missing, so a later call checks
     * again.
     */
    private static File cacheFile = null;

    /**
     * readBatchSize caps records per readEntries call; writeBatchSize is how many entries
     * flushQueue leaves in memory, and loadQueue reads writeBatchSize + 1 records.
     */
    private static int readBatchSize = 8;
    private static int writeBatchSize = 8;

    /**
     * enqueue flushes a list once it holds this many entries and trims it back to this size.
     */
    private static int queueLimit = 16;

    /**
     * Enough for any record, since isValidHeader caps the entry size at 1024 and records must be
     * shorter than that.
     */
    private static int bufferSize = 1024;

    private static double lowBound = 0.0;
    private static double ratio = 0.1;
    private static double timeWindow = 30.0;
    private static double maxRange = 100.0;

    /**
     * Header positions of the three sections in the shared cache file; readEntries accepts offsets
     * 0 to 256.
     */
    private static int cacheOffsetZero = 0;
    private static int cacheOffsetOne = 64;
    private static int cacheOffsetTwo = 128;

    /**
     * lastLocation and lastScanSet record what went into the last queued payload and feed the
     * movement and duplicate-scan checks; anchorLocation is the reference point for isMoved.
     */
    private static Location lastLocation = null;
    private static Location anchorLocation = null;
    private static Location pendingLocation = null;
    private static WifiScanSnapshot lastScanSet = null;

    /**
     * base is not checked. A capacity of 0 always fails because readIdx would need to be both at
     * least 0 and below 0.
     */
    private static boolean isValidHeader(int readIdx, int writeIdx, int capacity, int entrySize, long base) {
        return readIdx >= 0 && readIdx < capacity
            && writeIdx >= 0 && writeIdx <= capacity
            && capacity >= 0 && capacity <= 1024
            && entrySize >= 128 && entrySize <= 1024;
    }

    /**
     * The first call, or any call before a payload has set lastLocation, adopts the location as
     * anchor and counts as moved. Otherwise the step from lastLocation must exceed a quadratic in
     * the distance c from the anchor: with, say, a = 0, b = 0.1 and c0 = 10, c = 100 gives a
     * threshold of 20, so a 25 m step counts as moved.
     */
    private static boolean isMoved(Location location) {
        boolean right = false;
        if (location == null) {
            return false;
        }
        if (anchorLocation == null || lastLocation == null) {
            anchorLocation = location;
            return true;
        }
        double c = location.distanceTo(anchorLocation);
        double a = Config.distanceCoefA;
        double b = Config.distanceCoefB;
        double c0 = Config.distanceOffset;
        double bz = location.distanceTo(lastLocation);
        // quadratic threshold on the distance from the anchor
        if (bz > a * c * c + b * c + c0) {
            right = true;
        }
        return right;
    }

    /**
     * Rejects a missing location or scan, a scan with no results, and a scan whose BSSIDs and
     * levels match lastScanSet. Each accepted call also records the location in pendingLocation if
     * none is held, and reportLocation may call it several times per report.
     */
    private static boolean shouldAccept(Location location, WifiScanSnapshot scanSet) {
        boolean chkPass = false;
        if (location == null || scanSet == null) {
            return chkPass;
        }
        if (scanSet.results == null || scanSet.results.isEmpty()) {
            return chkPass;
        }
        if (scanSet.sameBssidsAndLevels(lastScanSet)) {
            return chkPass;
        }
        chkPass = true;
        if (pendingLocation == null) {
            pendingLocation = location;
        }
        return chkPass;
    }

    /**
     * The result comes only from LocationManagerHolder.isMovedFrom comparing lastLocation with the
     * given location.
     */
    public static boolean isSimilar(Location location, boolean force) {
        return LocationManagerHolder.isMovedFrom(lastLocation, location, force);
    }

    /**
     * Refills an empty list from a slot file and consumes what it reads. The header at offset 8
     * holds slot size, stored count and a second index; up to writeBatchSize + 1 records are read
     * from the last stored slot backwards and inserted at index 0, so the list keeps file order.
     * Returns true if any record was added; exceptions are swallowed and leave whatever was
     * already added.
     */
    public static boolean loadQueue(String path, List<String> queue) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        boolean loaded = false;
        try {
            RandomAccessFile raf = new RandomAccessFile(file, StringResolver.resolve("").intern());
            raf.seek(8);
            int meta1 = raf.readInt();
            int tail = raf.readInt();
            int head = raf.readInt();

            byte[] data = new byte[meta1];
            int batch = writeBatchSize + 1;

            while (batch > 0 && tail > 0) {
                // A stored count below the second index resets that index to 0; the value is
                // written back at offset 16.
                if (tail < head) {
                    head = 0;
                }
                // Slots start after a 128-byte header: with slot size 1040 and count 3 the record
                // is read at 128 + 2 * 1040 = 2208.
                raf.seek(128 + (tail - 1) * meta1);
                int len = raf.readInt();
                // A record is used only if its length fits inside the slot and its last byte is
                // the zero terminator that flushQueue appends; the string excludes that byte.
                if (len > 0 && len < meta1) {
                    raf.read(data, 0, len);
                    if (data[len - 1] == 0) {
                        queue.add(0, new String(data, 0, len - 1));
                        loaded = true;
                    }
                }
                tail--;
                batch--;
            }
            // Writing the reduced count back at offset 12 drops the records just visited,
            // including skipped malformed ones.
            raf.seek(12);
            raf.writeInt(tail);
            raf.writeInt(head);
            raf.close();
        } catch (Exception e0) {
        }
        return loaded;
    }

    /**
     * All three variants call the same enqueue, so the target list depends on Config.queueType,
     * not on which variant is used.
     */
    private static void enqueueFirst(String payload) {
        enqueue(payload);
    }

    private static void enqueueSecond(String payload) {
        enqueue(payload);
    }

    private static void enqueueThird(String payload) {
        enqueue(payload);
    }

    /**
     * Synchronized so concurrent first calls still create one instance.
     */
    public static synchronized LocationCache2 getInstance() {
        if (instance == null) {
            instance = new LocationCache2();
        }
        return instance;
    }

    private static LocationCache2 instance = null;

    private Collector collector = null;
    private int state = 0;
    long lastTime = 0;

    // Reads up to readBatchSize records from the ring buffer whose header starts at offset.
    private static synchronized int readEntries(List<String> queue, int offset) {
        // Return codes: -1 bad arguments, -2 missing file, -3 empty file, -4 bad header or no
        // records, -5 exception; otherwise the number of slots visited.
        if (queue == null || offset > 256 || offset < 0) {
            return -1;
        }
        try {
            if (cacheFile == null) {
                cacheFile = new File(cacheDirPath);
                if (!cacheFile.exists()) {
                    cacheFile = null;
                    return -2;
                }
            }
            RandomAccessFile raf = new RandomAccessFile(cacheFile, StringResolver.resolve("").intern());
            if (raf.length() < 1) {
                raf.close();
                return -3;
            }
            // Each section header is 24 bytes: start index, record count, slot count, slot size
            // and the long file position where its slots begin.
            raf.seek(offset);
            int head = raf.readInt();
            int tail = raf.readInt();
            int slots = raf.readInt();
            int meta1 = raf.readInt();
            long meta0 = raf.readLong();
            if (!isValidHeader(head, tail, slots, meta1, meta0) || tail < 1) {
                raf.close();
                return -4;
            }
            byte[] data = new byte[bufferSize];
            int batch = readBatchSize;
            while (batch > 0 && tail > 0) {
                // Records are read newest first: with start 5, count 3 and 6 slots the index is (5
                // + 2) % 6 = 1, at base + slot size.
                raf.seek(meta0 + ((head + (tail - 1)) % slots) * meta1);
                int len = raf.readInt();
                if (len > 0 && len < meta1) {
                    raf.read(data, 0, len);
                    if (data[len - 1] == 0) {
                        queue.add(new String(data, 0, len - 1));
                    }
                }
                tail--;
                batch--;
            }
            // Rewriting the header with the lowered count consumes the records visited, so a later
            // call continues with older ones.
            raf.seek(offset);
            raf.writeInt(head);
            raf.writeInt(tail);
            raf.writeInt(slots);
            raf.writeInt(meta1);
            raf.writeLong(meta0);
            raf.close();
            // Counts malformed slots too, so it can exceed the number of strings added.
            return readBatchSize - batch;
        } catch (Exception e0) {
            e0.printStackTrace();
            return -5;
        }
    }

    /**
     * The Collector's entry point for draining the cache one entry at a time.
     */
    public static String getEntry() {
        return pollAny();
    }

    public static synchronized void enqueue(String payload) {
        // Payloads containing a fixed marker string are dropped.
        if (payload.contains(StringResolver.resolve("").intern())) {
            return;
        }
        // Only Config.queueType values 1 to 3 select a list; any other value discards the payload.
        int idx = Config.queueType;
        List<String> queue;

        if (idx == QUEUE_PRIMARY) {
            queue = primaryQueue;
        } else if (idx == QUEUE_SECONDARY) {
            queue = secondaryQueue;
        } else if (idx == QUEUE_TERTIARY) {
            queue = tertiaryQueue;
        } else {
            return;
        }
        if (queue == null) {
            return;
        }
        // Example: the 16th add makes the size 16, so flushQueue writes the oldest entries until 8
        // remain if the file has room; the loop below then trims the front so no more than 16 ever
        // stay.
        if (queue.size() <= queueLimit) {
            queue.add(payload);
        }
        if (queue.size() >= queueLimit) {
            flushQueue(idx, false);
        }
        while (queue.size() > queueLimit) {
            queue.remove(0);
        }
    }

    /**
     * Returns the newest entry for a property, first refilling an empty list from its file; null
     * means nothing was found or the property is unknown.
     */
    public static String pollEntry(int property) {
        String payload = null;
        List<String> queue = null;
        String path = null;

        if (property == QUEUE_PRIMARY) {
            queue = primaryQueue;
            path = primaryFilePath;
        } else if (property == QUEUE_SECONDARY) {
            queue = secondaryQueue;
            path = secondaryFilePath;
        } else if (property == QUEUE_TERTIARY) {
            queue = tertiaryQueue;
            path = tertiaryFilePath;
        } else if (property == QUEUE_QUATERNARY) {
            queue = tertiaryQueue;
            path = quaternaryFilePath;
        } else {
            return null;
        }
        if (queue == null) {
            return null;
        }
        if (queue.size() < 1) {
            loadQueue(path, queue);
        }
        // Read and removal share the class lock held by the synchronized enqueue and readEntries,
        // though the refill above runs outside it.
        synchronized (LocationCache2.class) {
            int remaining = queue.size();
            if (remaining > 0) {
                try {
                    payload = queue.get(remaining - 1);
                } catch (Exception e0) {
                    return payload;
                }
                try {
                    queue.remove(remaining - 1);
                } catch (Exception e0) {
                }
            }
            return payload;
        }
    }

    /**
     * Tries properties 1 to 4, then the shared file sections at offsets 64, 0 and 128.
     * tertiaryQueue serves as the scratch list; entries readEntries adds beyond the one taken stay
     * there and are returned by later pollEntry(3) calls.
     */
    public static String pollAny() {
        String result = null;
        for (int property = 1; property < 5; property++) {
            result = pollEntry(property);
            if (result != null) {
                return result;
            }
        }
        // fall back to the shared cache file sections
        readEntries(tertiaryQueue, cacheOffsetOne);
        if (tertiaryQueue.size() > 0) {
            result = tertiaryQueue.get(0);
            tertiaryQueue.remove(0);
        }
        if (result != null) {
            return result;
        }
        readEntries(tertiaryQueue, cacheOffsetZero);
        if (tertiaryQueue.size() > 0) {
            result = tertiaryQueue.get(0);
            tertiaryQueue.remove(0);
        }
        if (result != null) {
            return result;
        }
        readEntries(tertiaryQueue, cacheOffsetTwo);
        if (tertiaryQueue.size() > 0) {
            result = tertiaryQueue.get(0);
            tertiaryQueue.remove(0);
        }
        return result;
    }

    /**
     * Moves entries from a list into a slot file. With drop false, property N writes its own list
     * into file N and spills to N + 1 when the file is full; with drop true, properties 2 to 4
     * write the previous property's list into their file, overwriting old slots, and property 1
     * does nothing.
     */
    public static void flushQueue(int property, boolean drop) {
        List<String> queue = null;
        String path = null;

        if (property == QUEUE_PRIMARY) {
            queue = primaryQueue;
            path = primaryFilePath;
            if (drop) {
                return;
            }
        } else if (property == QUEUE_SECONDARY) {
            queue = secondaryQueue;
            path = secondaryFilePath;
            if (drop) {
                queue = primaryQueue;
            }
        } else if (property == QUEUE_TERTIARY) {
            queue = tertiaryQueue;
            path = tertiaryFilePath;
            if (drop) {
                queue = secondaryQueue;
            }
        } else if (property == QUEUE_QUATERNARY) {
            queue = tertiaryQueue;
            path = quaternaryFilePath;
            if (!drop) {
                return;
            }
        } else {
            return;
        }
        // A new file gets its header here, but the RandomAccessFile below is opened on this same
        // File object.
        File file = new File(path);
        if (!file.exists()) {
            createCacheFile(path);
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, StringResolver.resolve("").intern());
            // The header from offset 4 holds slot count, slot size, write count, overwrite index
            // and a counter; createCacheFile initialises them as 2048, 1040, 0, 0 and 0.
            raf.seek(4);
            int meta1 = raf.readInt();
            int slots = raf.readInt();
            int head = raf.readInt();
            int tail = raf.readInt();
            int limit = raf.readInt();
            int remaining = queue.size();
            boolean cont = false;

            // Writes until writeBatchSize entries remain: 16 entries with a batch size of 8 and
            // room in the file writes the oldest 8.
            while (remaining > writeBatchSize) {
                if (drop) {
                    // Counts every spilled entry; drainCount reports and resets this counter.
                    limit++;
                }
                // Appends at 128 + slot size * write count; the length field includes the
                // terminator but at most slot size - 4 bytes follow, and loadQueue skips any
                // record whose length is not below the slot size.
                if (head < meta1) {
                    raf.seek(128 + slots * head);
                    byte[] data = (queue.get(0) + '\0').getBytes();
                    int length = data.length;
                    raf.writeInt(length);
                    raf.write(data, 0, Math.min(length, slots - 4));
                    queue.remove(0);
                    head++;
                } else if (drop) {
                    // file is full: overwrite the oldest slot and wrap around
                    raf.seek(128 + slots * tail);
                    byte[] data = (queue.get(0) + '\0').getBytes();
                    int length = data.length;
                    raf.writeInt(length);
                    raf.write(data, 0, Math.min(length, slots - 4));
                    queue.remove(0);
                    tail++;
                    // The overwrite index returns to 0 once it passes the write count, so
                    // overwrites cycle through the filled slots.
                    if (tail > head) {
                        tail = 0;
                    }
                } else {
                    // The file is full and this is not a spill, so the rest is handed to the next
                    // file.
                    cont = true;
                    break;
                }
                remaining--;
            }
            // Write count, overwrite index and counter go back to offsets 12, 16 and 20 before any
            // spill reopens a file.
            raf.seek(12);
            raf.writeInt(head);
            raf.writeInt(tail);
            raf.writeInt(limit);
            raf.close();
            // Property 4 never spills further.
            if (cont && property < 4) {
                flushQueue(property + 1, true);
            }
        } catch (Exception e0) {
        }
    }

    /**
     * A batch size of 0 makes flushQueue write every entry of lists 1 to 3; the normal value of 8
     * is restored afterwards.
     */
    public static void flushAll() {
        writeBatchSize = 0;
        flushQueue(1, false);
        flushQueue(2, false);
        flushQueue(3, false);
        writeBatchSize = 8;
    }

    /**
     * Checks the spill counters of the secondary, tertiary and quaternary files against 128, 256
     * and 512; the first one above its limit is returned as a fixed prefix plus the count and
     * reset to 0, otherwise null.
     */
    public static String drainCount() {
        String payload = null;

        File file = new File(secondaryFilePath);
        if (file.exists()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(file, StringResolver.resolve("").intern());
                raf.seek(20);
                int count = raf.readInt();
                if (count > 128) {
                    payload = StringResolver.resolve("").intern() + count;
                    raf.seek(20);
                    raf.writeInt(0);
                    raf.close();
                    return payload;
                }
                raf.close();
            } catch (Exception e0) {
            }
        }
        File tertiary = new File(tertiaryFilePath);
        if (tertiary.exists()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(tertiary, StringResolver.resolve("").intern());
                raf.seek(20);
                int count = raf.readInt();
                if (count > 256) {
                    payload = StringResolver.resolve("").intern() + count;
                    raf.seek(20);
                    raf.writeInt(0);
                    raf.close();
                    return payload;
                }
                raf.close();
            } catch (Exception e0) {
            }
        }
        File quaternary = new File(quaternaryFilePath);
        if (quaternary.exists()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(quaternary, StringResolver.resolve("").intern());
                raf.seek(20);
                int count = raf.readInt();
                if (count > 512) {
                    payload = StringResolver.resolve("").intern() + count;
                    raf.seek(20);
                    raf.writeInt(0);
                    raf.close();
                    return payload;
                }
                raf.close();
            } catch (Exception e0) {
            }
        }
        return payload;
    }

    /**
     * Creates the directory and file when missing and writes the 24-byte header: 32, 2048 slots,
     * 1040-byte slots, then zeroed counts and counter. An existing file is left untouched.
     */
    public static void createCacheFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                File dir = new File(NetworkConfig.userAgent);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!file.createNewFile()) {
                    file = null;
                }
                RandomAccessFile raf = new RandomAccessFile(file, StringResolver.resolve("").intern());
                raf.seek(0);
                raf.writeInt(32);
                raf.writeInt(2048);
                raf.writeInt(1040);
                raf.writeInt(0);
                raf.writeInt(0);
                raf.writeInt(0);
                raf.close();
            }
        } catch (Exception e0) {
        }
    }

    /**
     * In report mode 3 a report must pass shouldAccept or isSimilar. A null or empty cell is
     * ignored; a valid cell yields kind 1 and resets the movement anchor; otherwise kind 2 is used
     * when the scan is recent and new, kind 3 when not. For kinds 2 and 3 the tag gains a prefix:
     * not moved with invalid history, not moved with valid history, or moved with valid history;
     * moved with invalid history leaves it unchanged.
     */
    public static void reportLocation(CellInfo2 cell, WifiScanSnapshot scanSet, Location location, String tag) {
        if (Config.reportMode == 3) {
            if (!shouldAccept(location, scanSet) && !isSimilar(location, false)) {
                return;
            }
        }
        if (cell == null || cell.isEmpty()) {
            return;
        }
        if (cell.isValid()) {
            // A rejected scan is left out of the payload rather than stopping the report.
            if (!shouldAccept(location, scanSet)) {
                scanSet = null;
            }
            String payload = Config.buildPayload(cell, scanSet, location, tag, 1);
            if (payload != null) {
                enqueueFirst(Jni.e(payload));
                anchorLocation = location;
                lastLocation = location;
                if (scanSet != null) {
                    lastScanSet = scanSet;
                }
            }
            return;
        }

        String prefixPrimary = StringResolver.resolve("").intern();
        String prefixSecondary = StringResolver.resolve("").intern();
        String prefixTertiary = StringResolver.resolve("").intern();

        // Evaluated before the isMoved calls below, so its shouldAccept may set pendingLocation
        // first; isMoved can also set the anchor on its first call.
        boolean tag1 = scanSet != null && scanSet.isRecentlyReceived() && shouldAccept(location, scanSet);
        if (tag1) {
            if (!isMoved(location) && !CellLocator.getInstance().isHistoryValid()) {
                tag = prefixTertiary + tag;
            } else if (!isMoved(location) && CellLocator.getInstance().isHistoryValid()) {
                tag = prefixPrimary + tag;
            } else if (CellLocator.getInstance().isHistoryValid()) {
                tag = prefixSecondary + tag;
            }
            String payload = Config.buildPayload(cell, scanSet, location, tag, 2);
            if (payload != null) {
                enqueueSecond(Jni.e(payload));
                // Unlike kinds 1 and 3, kind 2 always replaces pendingLocation and stores the
                // scan.
                pendingLocation = location;
                lastLocation = location;
                lastScanSet = scanSet;
            }
        } else {
            if (!isMoved(location) && !CellLocator.getInstance().isHistoryValid()) {
                tag = prefixTertiary + tag;
            } else if (!isMoved(location) && CellLocator.getInstance().isHistoryValid()) {
                tag = prefixPrimary + tag;
            } else if (CellLocator.getInstance().isHistoryValid()) {
                tag = prefixSecondary + tag;
            }
            if (!shouldAccept(location, scanSet)) {
                scanSet = null;
            }
            String payload = Config.buildPayload(cell, scanSet, location, tag, 3);
            if (payload != null) {
                enqueueThird(Jni.e(payload));
                lastLocation = location;
                if (scanSet != null) {
                    lastScanSet = scanSet;
                }
            }
        }
    }

    /**
     * The collector starts idle with no pending entries.
     */
    private LocationCache2() {
        collector = new Collector();
        state = 0;
    }

    /**
     * Uploads only while on Wi-Fi; the collector itself skips the call if a request is running or
     * it is backing off.
     */
    public void upload() {
        if (!WifiScanner.isOnWifi()) {
            return;
        }
        collector.refreshNetworkType();
    }

    /**
     * Uses NetworkRequest2 fields and request(): refreshNetworkType fills pendingEntries and calls
     * request(), onPrepare turns the entries into params, and onComplete clears them on success.
     */
    private class Collector extends NetworkRequest2 {

        /**
         * phase records where the batch came from: 1 for getEntry, 2 for
         * LocationCache.readNextRecord; onPrepare picks the parameter key format from it.
         */
        boolean running = false;
        int phase = 0;
        int retryCount2 = 0;
        private ArrayList<String> pendingEntries = null;

        public Collector() {
            params = new HashMap<>();
        }

        @Override
        public void onPrepare() {
            url = Config.getUrl();
            retryCount = 2;
            if (pendingEntries != null) {
                for (int idx = 0; idx < pendingEntries.size(); idx++) {
                    if (phase == 1) {
                        params.put(StringResolver.resolve("").intern() + idx + StringResolver.resolve("").intern(), pendingEntries.get(idx));
                    } else {
                        params.put(StringResolver.resolve("").intern() + idx + StringResolver.resolve("").intern(), pendingEntries.get(idx));
                    }
                }
                String stamp = String.format(Locale.CHINA, StringResolver.resolve("").intern(), System.currentTimeMillis());
                params.put(StringResolver.resolve("").intern(), stamp);
            }
        }

        @Override
        public void onComplete(boolean ok) {
            if (ok && response != null && pendingEntries != null) {
                pendingEntries.clear();
            }
            if (params != null) {
                params.clear();
            }
            running = false;
        }

        public void refreshNetworkType() {
            // After more than 4 failures, the next failureCount calls are skipped: with
            // failureCount 6, six calls return early and the seventh proceeds and resets the skip
            // count.
            if (running) {
                return;
            }
            if (failureCount > 4 && retryCount2 < failureCount) {
                retryCount2++;
                return;
            }
            retryCount2 = 0;
            running = true;
            phase = 0;

            if (pendingEntries == null || pendingEntries.size() < 1) {
                if (pendingEntries == null) {
                    pendingEntries = new ArrayList<>();
                }
                int bytes = 0;
                // A batch takes entries from one source only: once getEntry has returned one, a
                // null from it ends the loop; if its first call returns null, phase 2 reads only
                // LocationCache.readNextRecord until that returns null.
                do {
                    String entry = null;
                    if (phase < 2) {
                        entry = getEntry();
                    }
                    if (!(entry == null && phase != 1)) {
                        phase = 1;
                    } else {
                        phase = 2;
                        try {
                            entry = LocationCache.readNextRecord();
                        } catch (Exception e0) {
                        }
                    }
                    if (entry == null) {
                        break;
                    }
                    // Entries with the marker string are skipped; character lengths are summed and
                    // the loop stops once the total reaches maxUploadLength, so the last entry may
                    // go past it.
                    if (!entry.contains(StringResolver.resolve("").intern())) {
                        pendingEntries.add(entry);
                        bytes += entry.length();
                        if (bytes >= LocationLog.maxUploadLength) {
                            break;
                        }
                    }
                } while (true);
            }
            // With nothing collected the list is dropped and running cleared, so the next call
            // starts fresh.
            if (pendingEntries != null && pendingEntries.size() >= 1) {
                request();
                return;
            }
            pendingEntries = null;
            running = false;
        }
    }
}
