/*
 * Keeps a compact on-disk trace of device locations: addLocation filters fixes by distance and
 * elapsed time and packs the kept ones into a text buffer, with the first fix absolute and later
 * ones as deltas. writeRecord stores each full buffer as one record in a ring file of fixed slots.
 * The file starts with three ints: head (slots written, 0 to Config.maxRecords), beginPos (next
 * slot to hand out, 0 when none) and endPos (next slot to write, 1-based), followed by 1024-byte
 * slots. readNextRecord hands records back oldest first and advances beginPos. Any header that
 * fails isValidHeader makes initFile recreate the file empty and reset the packing state.
 */
package app.location;

import android.location.Location;

import apkmanager.stringen.v1.Hfb866664;

import com.baidu.location.Jni;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

import net.jalvovia.AppInfo;
import net.jalvovia.Config;
import net.jalvovia.NetworkConfig;

public class LocationCache {
    /**
     * Leading field of the first line of every record; set once from the app key, capped at 100
     * characters, never null.
     */
    private String prefix = null;
    /**
     * Cleared once recordCount reaches Config.maxRecords; after that, addLocation returns false
     * for the life of this instance.
     */
    private boolean enabled = true;
    private static LocationCache instance = null;
    private static String fileName = "";
    /**
     * Resolved once at class load; every method reads and writes this one file.
     */
    private static File cacheFile = new File(NetworkConfig.userAgent, fileName);

    /**
     * Example: a 130-character key keeps its first 100 characters; a null key becomes the empty
     * string.
     */
    private LocationCache(String appKey) {
        if (appKey != null) {
            if (appKey.length() > 100) {
                appKey = appKey.substring(0, 100);
            }
        }else{
            appKey="";
        }
        this.prefix = appKey;
    }

    /**
     * Creates the single instance on the first call, without locking; the prefix is fixed at that
     * moment from AppInfo's app key.
     */
    public static LocationCache getInstance() {
        if (null == instance) {
            instance = new LocationCache(AppInfo.getInstance().getAppKey());
        }
        return instance;
    }

    /**
     * Returns the stored text of 1-based slot pos, or null when the file is missing or unreadable,
     * when pos is 0, or when pos is head + 1 (the slot the next write fills while the ring is not
     * full). An invalid header recreates the file before null is returned. writeRecord uses this
     * to compare against the previous record.
     */
    private String readRecord(int pos) {
        int head=0, addr, recLen, totalRecords, beginPos, endPos;
        byte[] content = null;
        String strLoc = null;

        if (!cacheFile.exists()) {
            return strLoc;
        }

        try {
            RandomAccessFile raf = new RandomAccessFile(cacheFile, Hfb866664._se_v1("").intern());
            raf.seek(0);
            head = raf.readInt();
            beginPos = raf.readInt();
            endPos = raf.readInt();
            if (!isValidHeader(head, beginPos, endPos)) {
                raf.close();
                initFile();
                return strLoc;
            }
            if (pos == 0) {
                raf.close();
                return strLoc;
            }

            totalRecords = head + 1;
            if (pos == totalRecords) {
                raf.close();
                return strLoc;
            }

            // Each slot is 1024 bytes after the 12-byte header, so slot 3 starts at 12 + 2 * 1024
            // = 2060 and holds a 4-byte length followed by that many bytes.
            addr = 12 + (pos - 1) * 1024;
            raf.seek(addr);
            recLen = raf.readInt();
            content = new byte[recLen];
            raf.seek(addr + 4);
            for (int i = 0; i < recLen; i++) {
                content[i] = raf.readByte();
            }
            raf.close();
            strLoc = new String(content);
        } catch (IOException ex) {
            // unreadable file: no record
        }
        return strLoc;
    }

    /**
     * Accepts head in 0..maxRecords, beginPos in 0..head+1 and endPos in 1..min(head+1,
     * maxRecords). The fresh header 0, 0, 1 from initFile passes; head 2 with endPos 4 fails.
     */
    private static boolean isValidHeader(int head, int beginPos, int endPos) {
        boolean ret = true;
        if (head < 0 || head > Config.maxRecords) {
            ret = false;
            return ret;
        }
        if (beginPos < 0 || beginPos > head + 1) {
            ret = false;
            return ret;
        }
        if (endPos < 1 || endPos > head + 1 || endPos > Config.maxRecords) {
            ret = false;
            return ret;
        }
        return ret;
    }

    /**
     * Packing state for the record being built; it is static, so every instance shares it, and
     * only reset, called from initFile, clears it.
     */
    private static StringBuffer buffer = null;
    private static boolean firstRecord = true;
    /**
     * recordCount counts records started, including the one being built; bufferLength mirrors
     * buffer.length() after each append.
     */
    private static int recordCount = 0, bufferLength = 0;
    private static long lastTime = 0;
    /**
     * Last kept fix rounded to 1e-5 degree units, the base for the next delta.
     */
    private static long lastE5Longitude = 0;
    private static long lastE5Latitude = 0;
    /**
     * Last kept coordinates in degrees, used for the distance test.
     */
    private static double lastLongitude = 0;
    private static double lastLatitude = 0;
    private static int deltaTime = 0, deltaLongitude = 0, deltaLatitude = 0;

    /**
     * Returns true when the fix was taken into the buffer, and false for null input, caching
     * switched off in Config, or this instance disabled. The thresholds come from Config after
     * clamping.
     */
    private boolean appendLocation(Location loc, int minDistance, int minInterval) {
        boolean toAppend = false;

        if (loc == null || !Config.cacheEnabled) {
            toAppend = false;
            return toAppend;
        }

        if (!enabled) {
            toAppend = false;
            return  toAppend;
        }

        // Clamps the shared Config values in place, distance to 5..1000 metres and interval to
        // 5..3600 seconds, so every later reader of Config sees the clamped values.
        if (Config.minDistance < 5) {
            Config.minDistance = 5;
        } else if (Config.minDistance > 1000) {
            Config.minDistance = 1000;
        }

        if (Config.minInterval < 5) {
            Config.minInterval = 5;
        } else if (Config.minInterval > 60 * 60) { // 1 hour
            Config.minInterval = 60 * 60;
        }

        double currentLongitude = loc.getLongitude();
        double currentLatitude = loc.getLatitude();
        // Location time is in milliseconds and is cut to whole seconds, e.g. 123456 ms becomes
        // 123.
        long currentTime = (loc.getTime() / 1000); //sec

        // The first fix after start or reset is stored absolutely with the prefix and skips the
        // distance/time test and the flush check.
        if (firstRecord == true) {
            recordCount = 1;
            buffer = new StringBuffer("");
            buffer.append(String.format(Locale.CHINA, Hfb866664._se_v1("").intern(), prefix, currentTime, currentLongitude, currentLatitude));
            bufferLength = buffer.length();
            lastTime = currentTime;
            lastLongitude = currentLongitude;
            lastLatitude = currentLatitude;
            // Rounds to the nearest 1e-5 degree: 116.404 * 100000 + 0.5 = 11640400.5, floored to
            // 11640400.
            lastE5Longitude = (long) Math.floor(currentLongitude * 100000 + 0.5);
            lastE5Latitude = (long) Math.floor(currentLatitude * 100000 + 0.5);
            firstRecord = false;
            toAppend = true;
            return toAppend;
        }

        // distance
        float[] results = new float[1];
        Location.distanceBetween(
                currentLatitude, currentLongitude,
                lastLatitude, lastLongitude,
                results
        );

        // A fix is kept if it lies at least minDistance metres from the last kept fix or if at
        // least minInterval seconds have passed; either one is enough.
        if (results[0] >= Config.minDistance || (currentTime - lastTime) >= Config.minInterval) {
            // buffer is null right after a flush, so this fix opens a new record with the prefix
            // and absolute values and counts as a new record.
            if (buffer == null) {
                recordCount++;
                bufferLength = 0;
                buffer = new StringBuffer("");
                buffer.append(String.format(Locale.CHINA, Hfb866664._se_v1("").intern(), prefix, currentTime, currentLongitude, currentLatitude));
                bufferLength = buffer.length();
                lastTime = currentTime;
                lastLongitude = currentLongitude;
                lastLatitude = currentLatitude;
                lastE5Longitude = (long) Math.floor(currentLongitude * 100000 + 0.5);
                lastE5Latitude = (long) Math.floor(currentLatitude * 100000 + 0.5);
            }
            else {
                // Deltas are whole seconds and 1e-5 degree units relative to the last kept fix;
                // moving from 11640400 to 11640412 appends a longitude delta of 12.
                lastLongitude = currentLongitude;
                lastLatitude = currentLatitude;
                // E5
                long currentE5Longitude = (long) Math.floor(currentLongitude * 100000 + 0.5);
                long currentE5Latitude = (long) Math.floor(currentLatitude * 100000 + 0.5);
                deltaTime = (int)(currentTime - lastTime);
                deltaLongitude = (int)(currentE5Longitude - lastE5Longitude);
                deltaLatitude = (int)(currentE5Latitude - lastE5Latitude);
                buffer.append(String.format(Locale.CHINA, Hfb866664._se_v1("").intern(), deltaTime, deltaLongitude, deltaLatitude));
                bufferLength = buffer.length();
                lastTime = currentTime;
                lastE5Longitude = currentE5Longitude;
                lastE5Latitude = currentE5Latitude;
            }
            // Flushes once the buffer exceeds 735 characters (bufferLength + 15 > 750), and
            // writeRecord refuses text longer than 750. Setting buffer to null makes the next kept
            // fix start a new record.
            if ((bufferLength + 15) > 750) {
                writeRecord(buffer.toString());
                buffer = null; // trigger a new pos, once buffer is written
            }

            // deal with reaching the limit
            if (recordCount >= Config.maxRecords) {
                enabled = false;
            }

            toAppend = true;
        }
        else {
            toAppend = false;
        }
        return toAppend;
    }

    /**
     * Writes strLoc into slot endPos and advances the header. Returns false for null text, text
     * not starting with the fixed marker, text over 750 characters, an invalid header, an I/O
     * error, or a copy of the previous record when Config.dedupe is set.
     */
    private boolean writeRecord(String strLoc) {

        // check valid format
        if (strLoc == null || !strLoc.startsWith(Hfb866664._se_v1("").intern())) {
            return false;
        }

        // create new file
        if (!cacheFile.exists()) {
            if (!initFile()) {
                return false; // error
            }
        }

        int head, endPos, beginPos, addr;
        boolean isValid = true;
        String nextRecord;
        try {
            RandomAccessFile raf = new RandomAccessFile(cacheFile, Hfb866664._se_v1("").intern());
            raf.seek(0);
            head = raf.readInt();
            beginPos = raf.readInt();
            endPos = raf.readInt();
            // check basic failure
            if (!isValidHeader(head, beginPos, endPos)) {
                raf.close();
                initFile();
                return false;
            }

            // skip a duplicate of the last written record
            if (Config.dedupe == true) {
                if (head != Config.maxRecords){
                    if (endPos > 1) {
                        nextRecord = readRecord(endPos - 1);
                        if (strLoc.equals(nextRecord)) {
                            raf.close();
                            return false;
                        }
                    }
                } else {
                    int t = (endPos == 1) ? (Config.maxRecords) : (endPos - 1);
                    nextRecord = readRecord(t);
                    if (strLoc.equals(nextRecord)) {
                        raf.close();
                        return false;
                    }
                }
            }

            addr = 12 + (endPos - 1) * 1024 + 0;
            raf.seek(addr);
            if (strLoc.length() > 750) {
                raf.close();
                return false;
            }
            String strEncry = Jni.e(strLoc);
            int recLen = strEncry.length();
            // The 4-byte length plus at most 1020 bytes fit in one 1024-byte slot, so a record
            // never spills into the next one.
            if (recLen > 1020) {
                raf.close();
                return false;
            }
            raf.writeInt(recLen);
            raf.writeBytes(strEncry);

            // First write into an empty file: one record, the next read comes from slot 1 and the
            // next write goes to slot 2.
            if (head == 0) {
                // write 1, 1, 2
                raf.seek(0);
                raf.writeInt(1);
                raf.writeInt(1);
                raf.writeInt(2);
            }
            else if (head < Config.maxRecords - 1) {
                raf.seek(0);
                raf.writeInt(head + 1);
                raf.seek(8);
                raf.writeInt(head + 2);
            }
            else if (head == Config.maxRecords - 1) {
                raf.seek(0);
                raf.writeInt(Config.maxRecords);

                if (beginPos == 0 || beginPos == 1) {
                    raf.writeInt(2);
                }
                raf.seek(8);
                raf.writeInt(1);
            }
            else { // head == Config.maxRecords
                int tempPos = (endPos == Config.maxRecords) ? 1 : (endPos + 1);
                if (endPos == beginPos) {
                    // After the write at offset 4 the pointer sits at 8, so the endPos write below
                    // lands correctly without another seek.
                    int newPos = (tempPos == Config.maxRecords) ? 1 : (tempPos + 1);
                    raf.seek(4);
                    raf.writeInt(newPos);
                } else {
                    if (tempPos == beginPos) {
                        int newPos = (tempPos == Config.maxRecords) ? 1 : (tempPos + 1);
                        raf.seek(4);
                        raf.writeInt(newPos);
                    }
                    raf.seek(8);
                }
                raf.writeInt(tempPos);
            }
            raf.close();
        } catch (IOException ex) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns the record at beginPos, oldest first, exactly as it was written to the slot, and
     * moves beginPos on. Returns null when the file is missing or unreadable, when it is empty
     * (beginPos 0 or equal to endPos), or when the header is invalid; an invalid header also
     * recreates the file.
     */
    public static String readNextRecord() {
        // check file exists
        if (cacheFile == null || !cacheFile.exists()) {
            return null;
        }

        String strLoc = null;
        int pos=0, addr, recLen, head, endPos, beginPos;

        try {
            RandomAccessFile raf = new RandomAccessFile(cacheFile, Hfb866664._se_v1("").intern());
            raf.seek(0);
            head = raf.readInt();
            beginPos = raf.readInt();
            endPos = raf.readInt();
            if (!isValidHeader(head, beginPos, endPos)) {
                raf.close();
                initFile();
                return null;
            }
            if (beginPos == 0 || beginPos == endPos) {
                raf.close();
                return null;
            }

            pos = beginPos;
            addr = 12 + (pos - 1) * 1024 + 0;
            raf.seek(addr);
            recLen = raf.readInt();

            byte[] content = new byte[recLen];
            raf.seek(addr + 4);
            for (int i = 0; i < recLen; i++) {
                content[i] = raf.readByte();
            }
            strLoc = new String(content);

            // update beginPos = beginPos + 1
            int newBegin = pos;
            // While the ring is filling, beginPos just increments, since the check above keeps it
            // short of endPos; in a full ring, maxRecords wraps back to 1.
            if (head < Config.maxRecords) {
                newBegin++;
            } else if (head == Config.maxRecords) {
                if (newBegin == Config.maxRecords) {
                    newBegin = 1;
                } else {
                    newBegin++;
                }
            }

            raf.seek(4);

            raf.writeInt(newBegin);
            raf.close();
        } catch (IOException ex) {
            return null;
        }
        return strLoc;
    }

    public boolean addLocation(Location loc) {
        return appendLocation(loc, Config.minDistance, Config.minInterval);
    }
    
    /**
     * Returns the packing state to its start so that the next kept fix begins a new record with
     * the prefix; enabled is left unchanged.
     */
    private static void reset(){
        firstRecord = true;
        buffer = null;
        recordCount = 0;
        bufferLength = 0;
        lastTime = 0;
        lastE5Longitude = 0;
        lastE5Latitude = 0;
        lastLongitude = 0;
        lastLatitude = 0;
        deltaTime = 0;
        deltaLongitude = 0;
        deltaLatitude = 0;
    }

    /**
     * Recreates the cache file empty: deletes any old file, creates missing parent directories,
     * writes the header 0, 0, 1 and resets the packing state. Returns false on an I/O error,
     * otherwise whether the file now exists.
     */
    private static boolean initFile()
    {
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }
        try {
            cacheFile.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(cacheFile, Hfb866664._se_v1("").intern());
            raf.seek(0);
            raf.writeInt(0); // head
            raf.writeInt(0); // beginPos
            raf.writeInt(1); // endPos
            raf.close();
            reset();
        } catch (IOException ex) {
            return false;
        }
        return cacheFile.exists();
    }
}
