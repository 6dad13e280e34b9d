package app.location;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;

import apkmanager.stringen.v1.StringResolver;

import app.wifi.CellLocator;
import app.wifi.HashUtil;
import net.jalvovia.AppInfo;
import net.jalvovia.NetworkConfig;
import net.jalvovia.NetworkRequest2;
import net.jalvovia.StorageHelper;

import com.baidu.location.Jni;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCollector2 {
    private static LocationCollector2 instance = null;
    public static String tag = "";
    private int enabled = 1;
    private double minAccuracy = 0.699999988079071d;
    private String filter = StringResolver._se_v1("").intern();
    private int mode = 1;
    private int sizeLimit = 300 * 1024;
    private int timeoutSeconds = 15;
    private int priority = 1;
    private double speedLimit = 2.5d + 1.0d;
    private double accelLimit = 2.0d + 1.0d;
    private double lowSpeedLimit = 0.4d + 0.1d;
    private int maxTimeoutCount = 30 * 10;
    private int windowSeconds = 60;
    private int modeFlag = 0;
    private int intervalLimitSeconds = 60;
    private int minIntervalMs = 500;
    private int bytesSent = 0;
    private long lastUploadTime = 0L;
    private UploadTask uploadTask = null;
    private boolean moving = false;
    private boolean stationary = false;
    private int stillCounter = 0;
    private float maxSpeed = 0.0F;
    private float maxAcceleration = 0.0F;
    private long lastStopTime = 0L;

    long lastLocationTime = 0L;
    Location lastLocation = null;
    Location previousLocation = null;
    StringBuilder buffer = null;
    long startTime = 0L;
    private Handler handler = null;
    private byte[] header = new byte[4];
    private byte[] keyBytes = null;
    private int pointCount = 0;
    private List<Byte> dataBuffer = null;
    private boolean started = false;
    int counter = 0;
    double defaultLongitude = 116.22345545d;
    double defaultLatitude = 40.245667323d;

    private LocationCollector2() {
        this.handler = new Handler();
    }

    private void writeHeader() {
        // bytes 0, 1 and 3 are filled in when the buffer is flushed
        this.dataBuffer.add(Byte.valueOf((byte) 0));
        this.dataBuffer.add(Byte.valueOf((byte) 0));
        if (this.tag.equals(StringResolver._se_v1("").intern())) {
            this.dataBuffer.add(Byte.valueOf((byte) 174));
        } else {
            this.dataBuffer.add(Byte.valueOf((byte) 190));
        }
        this.dataBuffer.add(Byte.valueOf((byte) 0));
        this.dataBuffer.add(Byte.valueOf(this.header[0]));
        this.dataBuffer.add(Byte.valueOf(this.header[1]));
        this.dataBuffer.add(Byte.valueOf(this.header[2]));
        this.dataBuffer.add(Byte.valueOf(this.header[3]));
        int length = this.keyBytes.length;
        this.dataBuffer.add(Byte.valueOf((byte) ((length + 1) & 0xFF)));
        for (int j = 0; j < length; j++) {
            this.dataBuffer.add(Byte.valueOf(this.keyBytes[j]));
        }
    }

    private void uploadIfDue() {
        if (System.currentTimeMillis() - this.lastUploadTime > 86400000L) {
            if (this.uploadTask == null) {
                this.uploadTask = new UploadTask();
            }
            StringBuffer sb = new StringBuffer();
            sb.append(AppInfo.getInstance().getRequestParams(false));
            sb.append(ClientRegistry.getInstance().getClientInfo());
            this.uploadTask.startUpload(sb.toString());
        }
        applySettings();
    }

    private void applySettings() {
    }

    public static LocationCollector2 getInstance() {
        if (instance == null) {
            instance = new LocationCollector2();
        }

        return instance;
    }

    final String uploadFile(File file, String urlString) {
        String boundary = UUID.randomUUID().toString();
        String prefix = StringResolver._se_v1("").intern();
        String lineEnd = StringResolver._se_v1("").intern();
        String contentType = StringResolver._se_v1("").intern();
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(StringResolver._se_v1("")
                    .intern());
            connection.setRequestProperty(
                    StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("").intern());
            connection.setRequestProperty(
                    StringResolver._se_v1("").intern(), StringResolver
                            ._se_v1("").intern());
            connection.setRequestProperty(
                    StringResolver._se_v1("").intern(), new StringBuilder(
                            String.valueOf(contentType)).append(
                            StringResolver._se_v1("").intern())
                            .append(boundary).toString());
            if ((file != null) && (file.exists())) {
                OutputStream outputStream = connection
                        .getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(
                        outputStream);
                StringBuffer partHeader = new StringBuffer();
                partHeader = partHeader
                        .append(prefix)
                        .append(boundary)
                        .append(lineEnd)
                        .append(StringResolver._se_v1("").intern()
                                + file.getName()
                                + StringResolver._se_v1("").intern()).append(lineEnd)
                        .append(StringResolver._se_v1("").intern())
                        .append(lineEnd).append(lineEnd);
                dataOutputStream
                        .write(partHeader.toString().getBytes());
                FileInputStream fileInputStream = new FileInputStream(
                        file);
                byte[] chunk = new byte[1024];
                for (int i = 0;; i = fileInputStream.read(chunk)) {
                    if (i == -1) {
                        break;
                    }
                    dataOutputStream.write(chunk, 0, i);
                }
                fileInputStream.close();
                dataOutputStream.write(lineEnd.getBytes());
                dataOutputStream.write((prefix + boundary + prefix + lineEnd)
                        .getBytes());
                dataOutputStream.flush();
                int responseCode = connection.getResponseCode();
                outputStream.close();
                connection.disconnect();
                saveCount(this.bytesSent += 400);
                if (responseCode == 200) {
                    return StringResolver._se_v1("").intern();
                }
            }
        } catch (IOException e) {
        }
        return StringResolver._se_v1("").intern();
    }

    private boolean isProcessForeground(String processName,
                                        Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(StringResolver._se_v1("")
                            .intern());
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                    .getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    String name = processInfo.processName;
                    if (!name.equals(processName)) {
                        continue;
                    }
                    if ((processInfo.importance == 200)
                            || (processInfo.importance == 100)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private byte[] emptyBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    // XORs the text with a random key byte and appends the key and one more random byte
    private byte[] encodeXor(String text) {
        if (text == null)
            return null;
        byte[] source = text.getBytes();
        byte key = (byte) new Random().nextInt(255);
        byte padding = (byte) new Random().nextInt(255);
        byte[] result = new byte[2 + source.length];
        int i = 0;
        int j = 0;

        for (; i < source.length; j++) {
            result[j] = ((byte) (key ^ source[i]));
            i++;
        }
        result[j] = key;
        result[(j + 1)] = padding;
        return result;
    }

    private String formatDate(String pattern) {
        Calendar calendar = Calendar.getInstance();
        return String.format(pattern,
                new Object[]{Integer.valueOf(calendar.get(1)),
                        Integer.valueOf(1 + calendar.get(2)),
                        Integer.valueOf(calendar.get(5))});
    }

    private void writeInt(int value) {
        byte[] bytes = emptyBytes(value);
        for (int i = 0; i < 4; i++) {
            this.dataBuffer.add(Byte.valueOf(bytes[i]));
        }
    }

    final void onLocation(Location location) {
        recordLocation(location);
        flushData();
    }

    private void startCollecting() {
        if (this.started) {
            return;
        }
        this.started = true;
        loadCache(AppInfo.processName);
        uploadIfDue();
        initKeys();
    }

    private void saveCount(int count) {
        if (count == 0) {
            return;
        }
        String path = NetworkConfig.userAgent
                + StringResolver._se_v1("").intern();
        File cacheFile;
        boolean exists;
        try {
            cacheFile = new File(path);
            exists = cacheFile.exists();
        } catch (Exception e) {
            return;
        }
        String accessMode = StringResolver._se_v1("").intern();
        try {
            if (!exists) {
                File cacheDir = new File(NetworkConfig.userAgent);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                if (!cacheFile.createNewFile()) {
                    return;
                }
                RandomAccessFile newFile = new RandomAccessFile(cacheFile, accessMode);
                newFile.seek(2);
                newFile.writeInt(0);
                newFile.seek(8);
                byte[] initial = StringResolver
                        ._se_v1("").intern().getBytes();
                newFile.writeInt(initial.length);
                newFile.write(initial);
                newFile.seek(200);
                newFile.writeBoolean(false);
                newFile.seek(800);
                newFile.writeBoolean(false);
                newFile.close();
            }
            RandomAccessFile randomFile = new RandomAccessFile(cacheFile, accessMode);
            randomFile.seek(8);
            byte[] content = (formatDate(StringResolver._se_v1("")
                    .intern())
                    + StringResolver._se_v1("").intern() + count)
                    .getBytes();
            randomFile.writeInt(content.length);
            randomFile.write(content);
            randomFile.close();
        } catch (Exception e) {
            return;
        }
    }

    private void recordLocation(Location location) {
        if (System.currentTimeMillis() - this.lastLocationTime < this.minIntervalMs) {
            return;
        }
        if (location == null) {
            return;
        }
        if ((location.hasSpeed()) && (location.getSpeed() > this.maxSpeed))
            this.maxSpeed = location.getSpeed();
        try {
            if (this.dataBuffer == null) {
                this.dataBuffer = new ArrayList<>();
                writeHeader();
                writeFirstLocation(location);
            } else {
                writeDeltaLocation(location);
            }
        } catch (Exception e) {
        }
        this.pointCount++;
    }

    private void loadSettings(String settings) {
        String KEY_LASTUPLOAD = StringResolver._se_v1("").intern();
        String KEY_INTERVAL = StringResolver._se_v1("").intern();
        String KEY_MODEFLAG = StringResolver._se_v1("").intern();
        String KEY_WINDOW = StringResolver._se_v1("").intern();
        String KEY_MAXTIMEOUT = StringResolver._se_v1("").intern();
        String KEY_LOWSPEED = StringResolver._se_v1("").intern();
        String KEY_ACCELLIMIT = StringResolver._se_v1("").intern();
        String KEY_SPEEDLIMIT = StringResolver._se_v1("").intern();
        String KEY_PRIORITY = StringResolver._se_v1("").intern();
        String KEY_TIMEOUT = StringResolver._se_v1("").intern();
        String KEY_SIZELIMIT = StringResolver._se_v1("").intern();
        String KEY_MODE = StringResolver._se_v1("").intern();
        String KEY_FILTER = StringResolver._se_v1("").intern();
        String KEY_ACCURACY = StringResolver._se_v1("").intern();
        String KEY_ENABLED = StringResolver._se_v1("").intern();
        if (settings != null) {
            try {
                JSONObject json = new JSONObject(settings);
                if (json.has(KEY_ENABLED)) {
                    this.enabled = json.getInt(KEY_ENABLED);
                }
                if (json.has(KEY_ACCURACY)) {
                    this.minAccuracy = json.getDouble(KEY_ACCURACY);
                }
                if (json.has(KEY_FILTER)) {
                    this.filter = json.getString(KEY_FILTER);
                }
                if (json.has(KEY_MODE)) {
                    this.mode = json.getInt(KEY_MODE);
                }
                if (json.has(KEY_SIZELIMIT)) {
                    this.sizeLimit = json.getInt(KEY_SIZELIMIT);
                }
                if (json.has(KEY_TIMEOUT)) {
                    this.timeoutSeconds = json.getInt(KEY_TIMEOUT);
                }
                if (json.has(KEY_PRIORITY)) {
                    this.priority = json.getInt(KEY_PRIORITY);
                }
                if (json.has(KEY_SPEEDLIMIT)) {
                    this.speedLimit = json
                            .getDouble(KEY_SPEEDLIMIT);
                }
                if (json.has(KEY_ACCELLIMIT)) {
                    this.accelLimit = json.getDouble(KEY_ACCELLIMIT);
                }
                if (json.has(KEY_LOWSPEED)) {
                    this.lowSpeedLimit = json.getDouble(KEY_LOWSPEED);
                }
                if (json.has(KEY_MAXTIMEOUT)) {
                    this.maxTimeoutCount = json
                            .getInt(KEY_MAXTIMEOUT);
                }
                if (json.has(KEY_WINDOW)) {
                    this.windowSeconds = json.getInt(KEY_WINDOW);
                }
                if (json.has(KEY_MODEFLAG)) {
                    this.modeFlag = json.getInt(KEY_MODEFLAG);
                }
                if (json.has(KEY_INTERVAL)) {
                    this.intervalLimitSeconds = json
                            .getInt(KEY_INTERVAL);
                }
                if (json.has(KEY_LASTUPLOAD)) {
                    this.lastUploadTime = json
                            .getLong(KEY_LASTUPLOAD);
                }
                applySettings();
            } catch (JSONException e) {
            }
        }
    }

    private void initKeys() {
        String separator = StringResolver._se_v1("").intern();
        String[] parts = StringResolver._se_v1("").intern().split(separator);
        int count = parts.length;
        this.header[0] = 0;
        this.header[1] = 0;
        this.header[2] = 0;
        this.header[3] = 0;
        if (count >= this.header.length) {
            count = this.header.length;
        }
        for (int j = 0; j < count; j++) {
            try {
                this.header[j] = ((byte) (0xFF & Integer.valueOf(parts[j]).intValue()));
            } catch (Exception e) {
                break;
            }
        }
        String keySource = AppInfo.processName + StringResolver._se_v1("").intern()
                + AppInfo.getInstance().identifier;
        this.keyBytes = encodeXor(keySource);
    }

    private void writeFirstLocation(Location location) {
        this.startTime = System.currentTimeMillis();
        writeInt((int) (location.getTime() / 1000L));
        int longitude = (int) (1000000.0D * location.getLongitude());
        writeInt(longitude);
        int latitude = (int) (1000000.0D * location.getLatitude());
        writeInt(latitude);
        boolean noBearing = !location.hasBearing();
        boolean noSpeed = !location.hasSpeed();
        if (noBearing) {
            this.dataBuffer.add(Byte.valueOf((byte) 32));
        } else {
            byte bearing = (byte) (255 & (int) (location.getBearing() / 15.0F));
            byte bearingByte = (byte) (0xDF & bearing);
            this.dataBuffer.add(Byte.valueOf(bearingByte));
        }
        byte speedByte;
        byte speedMasked;
        if (noSpeed) {
            speedByte = -128;
            this.dataBuffer.add(Byte.valueOf(speedByte));
        } else {
            double speed = location.getSpeed();
            speedByte = (byte) (0xFF & (int) (speed * 3.6 / 4.0));
            speedMasked = (byte) (0x7F & speedByte);
            this.dataBuffer.add(Byte.valueOf(speedMasked));
        }
        this.lastLocation = location;
    }

    private void loadCache(String processName) {
        String separator = StringResolver._se_v1("").intern();
        String path = NetworkConfig.userAgent + StringResolver._se_v1("")
                .intern();
        try {
            File cacheFile = new File(path);
            if (cacheFile.exists()) {
                RandomAccessFile random = new RandomAccessFile(cacheFile,
                        StringResolver._se_v1("").intern());
                random.seek(2);
                int recordCount = random.readInt();
                random.seek(8);
                int length = random.readInt();
                byte[] bytes = new byte[length];
                random.read(bytes, 0, length);
                String countRecord = new String(bytes);
                if ((countRecord.contains(formatDate(StringResolver._se_v1("").intern()))) && (countRecord.contains(separator))) {
                    try {
                        String[] parts = countRecord.split(separator);
                        if (parts.length > 1) {
                            this.bytesSent = Integer.valueOf(parts[1]);
                        }
                    } catch (Exception e) {
                    }
                }
                // settings records are stored in 2048-byte slots
                for (int m = 1; m <= recordCount; m++) {
                    random.seek(2048 * m);
                    int count = random.readInt();
                    byte[] buf = new byte[count];
                    random.read(buf, 0, count);
                    String document = new String(buf);
                    if (processName != null && document.contains(processName)) {
                        loadSettings(document);
                        break;
                    }
                }
                random.close();
            }
        } catch (Exception e) {
            return;
        }
    }

    private void writeDeltaLocation(Location location) {
        if (location == null) {
            return;
        }
        int deltaLongitude = (int) (1000000.0D * (location.getLongitude() - this.lastLocation
                .getLongitude()));
        int deltaLatitude = (int) (1000000.0D * (location.getLatitude() - this.lastLocation
                .getLatitude()));
        boolean noBearing = !location.hasBearing();
        boolean noSpeed = !location.hasSpeed();
        boolean negativeLongitude = deltaLongitude <= 0;
        int absLongitude = Math.abs(deltaLongitude);
        boolean negativeLatitude = deltaLatitude <= 0;
        int absLatitude = Math.abs(deltaLatitude);
        if (this.pointCount > 1) {
            this.previousLocation = this.lastLocation;
        }
        this.lastLocation = location;
        if ((this.previousLocation != null)
                && (location.getTime() > this.previousLocation.getTime())
                && (this.lastLocation.getTime() - this.previousLocation.getTime() < 5000L)) {
            double l = (this.lastLocation.getTime()
                    - this.previousLocation.getTime()) / 1000.0;
            float[] results = new float[2];
            Location.distanceBetween(this.lastLocation.getLatitude(),
                    this.lastLocation.getLongitude(),
                    this.previousLocation.getLatitude(),
                    this.previousLocation.getLongitude(), results);
            double acceleration = (results[0] - this.previousLocation.getSpeed() * l) * 2.0F / (l * l);
            if (acceleration > this.maxAcceleration) {
                this.maxAcceleration = ((float) acceleration);
            }
        }
        this.dataBuffer.add(Byte.valueOf((byte) (absLongitude & 0xFF)));
        this.dataBuffer.add(Byte.valueOf((byte) ((absLongitude & 0xFF00) >> 8)));
        this.dataBuffer.add(Byte.valueOf((byte) (absLatitude & 0xFF)));
        this.dataBuffer.add(Byte.valueOf((byte) ((absLatitude & 0xFF00) >> 8)));
        // low bits hold the bearing, 0x40 and 0x80 mark negative latitude and longitude deltas
        byte b1;
        if (noBearing) {
            b1 = 32;
            if (negativeLatitude) {
                b1 = (byte) (b1 | 0x60);
            }
            if (negativeLongitude) {
                b1 = (byte) (b1 | 0xFFFFFF80);
            }
        } else {
            b1 = (byte) (0xFF & (int) (location.getBearing() / 15.0F));
            b1 = (byte) (0x1F & b1);
            if (negativeLatitude) {
                b1 = (byte) (b1 | 0x40);
            }
            if (negativeLongitude) {
                b1 = (byte) (b1 | 0xFFFFFF80);
            }
        }
        this.dataBuffer.add(Byte.valueOf(b1));
        if (noSpeed) {
            this.dataBuffer.add(Byte.valueOf((byte) -128));
        } else {
            double speed = location.getSpeed();
            byte speedByte = (byte) (0xFF & (int) (speed * 3.6 / 4.0));
            this.dataBuffer.add(Byte.valueOf((byte) (0x7F & speedByte)));
        }
    }

    private void saveCache(String settings) {
        String path = NetworkConfig.userAgent
                + StringResolver._se_v1("")
                .intern();
        File cacheFile;
        boolean exists;
        try {
            cacheFile = new File(path);
            exists = cacheFile.exists();
        } catch (Exception e) {
            return;
        }
        String accessMode = StringResolver._se_v1("").intern();
        try {
            if (!exists) {
                File cacheDir = new File(NetworkConfig.userAgent);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                if (!cacheFile.createNewFile()) {
                    return;
                }
                RandomAccessFile newFile = new RandomAccessFile(cacheFile, accessMode);
                newFile.seek(2);
                newFile.writeInt(0);
                newFile.seek(8);
                byte[] initial = StringResolver
                        ._se_v1("").intern().getBytes();
                newFile.writeInt(initial.length);
                newFile.write(initial);
                newFile.seek(200);
                newFile.writeBoolean(false);
                newFile.seek(800);
                newFile.writeBoolean(false);
                newFile.close();
            }
            RandomAccessFile randomFile = new RandomAccessFile(cacheFile, accessMode);
            randomFile.seek(2);
            int recordCount = randomFile.readInt();
            int k = 1;
            while (k <= recordCount) {
                randomFile.seek(k * 2048);
                int m = randomFile.readInt();
                byte[] record = new byte[m];
                randomFile.read(record, 0, m);
                String document = new String(record);
                if (document.contains(AppInfo.processName)) {
                    break;
                }
                k++;
            }
            if (k >= recordCount) {
                randomFile.seek(2);
                randomFile.writeInt(k);
            }
            randomFile.seek(k * 2048);
            byte[] content = settings.getBytes();
            randomFile.writeInt(content.length);
            randomFile.write(content);
            randomFile.close();
        } catch (Exception e) {
            return;
        }
    }

    private boolean tryFileLock() {
        boolean lockFailed = false;
        RandomAccessFile randomFile = null;
        FileLock fileLock = null;
        FileChannel fileChannel = null;
        try {
            try {
                File lockFile = new File(StorageHelper.getDirectory()
                        + File.separator + StringResolver._se_v1("")
                        .intern());
                if (!lockFile.exists()) {
                    lockFile.createNewFile();
                }
                randomFile = new RandomAccessFile(lockFile,
                        StringResolver._se_v1("").intern());
                fileChannel = randomFile.getChannel();
            } catch (Exception e) {
                if (randomFile != null) {
                    try {
                        randomFile.close();
                    } catch (Exception closeException) {
                    }
                }
                return lockFailed;
            }
            try {
                fileLock = fileChannel.tryLock();
                lockFailed = fileLock == null;
            } catch (Exception e) {
                lockFailed = true;
            }
        } catch (Error error) {
            try {
                if (fileChannel != null) {
                    fileChannel.close();
                }
                if (randomFile != null) {
                    randomFile.close();
                }
            } catch (Exception e) {
            }
            throw error;
        }
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (Exception e) {
                return lockFailed;
            }
        }
        try {
            if (fileChannel != null) {
                fileChannel.close();
            }
            randomFile.close();
        } catch (Exception e) {
        }
        return lockFailed;
    }

    private boolean shouldUpload() {
        if (this.moving) {
            if (!this.stationary) {
                if (this.maxSpeed < this.lowSpeedLimit) {
                    this.stationary = true;
                    this.stillCounter = this.timeoutSeconds;
                }
                return true;
            }
            if (!(this.maxSpeed < this.lowSpeedLimit)) {
                this.stillCounter = 0;
                this.stationary = false;
                return true;
            }
            this.stillCounter += this.timeoutSeconds;
            if ((this.stillCounter <= this.maxTimeoutCount)
                    || (System.currentTimeMillis() - this.lastStopTime > this.windowSeconds * 1000)) {
                return true;
            }
        } else {
            if ((this.maxSpeed >= this.speedLimit) || (this.maxAcceleration >= this.accelLimit)) {
                this.moving = true;
                return true;
            }
            if ((this.modeFlag == 1)
                    && (System.currentTimeMillis() - this.lastStopTime > this.intervalLimitSeconds * 1000)) {
                return true;
            }
        }
        return false;
    }

    private void reset() {
        this.dataBuffer = null;
        this.startTime = 0L;
        this.pointCount = 0;
        this.lastLocation = null;
        this.previousLocation = null;
        this.maxSpeed = 0.0F;
        this.maxAcceleration = 0.0F;
    }

    private void flushData() {
        if ((this.startTime == 0L)
                || (System.currentTimeMillis() - this.startTime < 1000 * this.timeoutSeconds)) {
            return;
        }
        Context context = com.baidu.location.f_2.b();
        SharedPreferences preferences = context
                .getSharedPreferences(StringResolver._se_v1("").intern(),
                        4);
        String key = StringResolver._se_v1("").intern();
        boolean bool = preferences.getBoolean(key, false);
        if (bool) {
            reset();
            return;
        }
        if ((this.mode == 1) && (!shouldUpload())) {
            reset();
            return;
        }
        if (!AppInfo.processName.equals(StringResolver._se_v1("").intern())) {
            context = com.baidu.location.f_2.b();
            bool = isProcessForeground(AppInfo.processName, context);
            if (!bool) {
                reset();
                return;
            }
        } else {
            bool = tryFileLock();
            if (bool) {
                reset();
                return;
            }
        }
        if (this.dataBuffer == null) {
            return;
        }
        int size = this.dataBuffer.size();
        Byte value = Byte.valueOf((byte) (size & 0xFF));
        this.dataBuffer.set(0, value);
        value = Byte.valueOf((byte) ((size & 0xFF00) >> 8));
        this.dataBuffer.set(1, value);
        value = Byte.valueOf((byte) (this.pointCount & 0xFF));
        this.dataBuffer.set(3, value);
        byte[] data = new byte[size];
        for (int j = 0; j < size; j++) {
            value = this.dataBuffer.get(j);
            data[j] = value.byteValue();
        }
        bool = Environment
                .getExternalStorageState()
                .equals(StringResolver._se_v1("").intern());
        if (bool) {
            File storageDir = Environment.getExternalStorageDirectory();
            File targetDir = new File(storageDir,
                    StringResolver._se_v1("").intern());
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            if (targetDir.exists()) {
                String filename = StringResolver
                        ._se_v1("").intern();
                File targetFile = new File(targetDir, filename);
                boolean ok = targetFile.exists();
                if (ok) {
                    targetFile.delete();
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            targetFile);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            fileOutputStream);
                    bufferedOutputStream.write(data);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    StorageWriteThread t = new StorageWriteThread(this);
                    t.start();
                } catch (Exception e) {
                }
            }
        }
        reset();
        this.lastStopTime = System.currentTimeMillis();
    }

    public void onLocationChanged(Location location) {
        if (!this.started) {
            startCollecting();
        }
        if (this.enabled != 1) {
            return;
        }
        String netType = HashUtil.hash(CellLocator.getInstance().getNetworkType());
        boolean bool = this.filter.contains(netType);
        if (!bool) {
            return;
        }
        if ((this.mode == 1) && (this.bytesSent > this.sizeLimit)) {
            return;
        }
        LocationDispatchTask dispatchTask = new LocationDispatchTask(this, location);
        this.handler.post(dispatchTask);
    }

    public void stop() {
        if (!this.started) {
            return;
        }
        this.started = false;
        reset();
    }

    class UploadTask extends NetworkRequest2 {
        String payload = null;

        public UploadTask() {
            this.params = new HashMap<>();
        }

        @Override
        public void onPrepare() {
            this.url = StringResolver
                    ._se_v1("").intern();
            String param = Jni.e(this.payload);
            this.payload = null;
            this.params.put(StringResolver._se_v1("").intern(), param);
        }

        @Override
        public void onComplete(boolean success) {
            if ((success) && (this.response != null)) {
                try {
                    JSONObject obj = new JSONObject(this.response);
                    obj.put("", AppInfo.processName);
                    obj.put("", System.currentTimeMillis());
                    saveCache(obj.toString());
                } catch (Exception e) {
                }
            }
            if (this.params != null) {
                this.params.clear();
            }
        }

        public void startUpload(String payload) {
            this.payload = payload;
            request();
        }
    }
}
