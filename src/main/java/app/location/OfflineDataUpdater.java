/*
 * Fetches a description of an offline data package from a server and downloads the files it names
 * into the data directory. scheduleUpdate queues a check at most once per day, measured from the
 * time that onComplete stores in TimestampStore. onPrepare builds the request URL, and onComplete
 * fills the shared fields baseUrl, dataFileName, patchFileName and checksum from the JSON reply
 * before posting the download. The download thread writes only inside the data directory and
 * installs the data file only after its digest passes verifySignature. onComplete also writes the
 * enabled flag and checksum into a fixed-layout config file.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import apkmanager.stringen.v1.StringResolver;

import app.wifi.CellLocator;
import app.wifi.HashUtil;

import com.baidu.location.Jni;
import com.baidu.location.f_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import net.jalvovia.AppInfo;
import net.jalvovia.Config;
import net.jalvovia.NetworkConfig;
import net.jalvovia.NetworkRequest2;
import net.jalvovia.TimestampStore;

import org.json.JSONObject;

public class OfflineDataUpdater extends NetworkRequest2 {
    /**
     * Created lazily by getInstance without locking, so the first call should come from one
     * thread, which also becomes the Handler's thread.
     */
    private static OfflineDataUpdater instance = null;
    /**
     * Null until a reply with a matching status is parsed; startDownload does nothing while it
     * stays null.
     */
    String baseUrl = null;

    /**
     * Both names are relative to the data directory and are checked with isInDataDir before use,
     * so a name such as ../x that resolves outside the directory is refused.
     */
    String dataFileName = null;
    String patchFileName = null;
    /**
     * Expected signature for the data file's digest; while it is null processDataFile never
     * installs the file.
     */
    String checksum = null;
    /**
     * Defaults to 1 and may be overwritten from the reply; initConfigFile stores it as a boolean
     * in which only 1 maps to true.
     */
    int enabled = 1;
    Handler handler = null;

    // Request flow: scheduleUpdate() -> (maybe) HTTP via NetworkRequest2 ->
    // onComplete() parses JSON into baseUrl/dataFileName/patchFileName/checksum
    // -> posts DownloadStarter -> DownloadThread ensurePatchFile() + processDataFile().
    private OfflineDataUpdater() {
        // new Handler() binds to the Looper of the constructing thread and throws on a thread
        // without one; DownloadStarter, UpdateCheckTask and NoOpTask all run on that Looper's
        // thread.
        this.handler = new Handler();
    }

    // Copies `src` into `dst`, then deletes `src`.
    // Used to install a verified data file.
    public static void moveFile(File src, File dst) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // Copies in 5120-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[5120];

            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    out.flush();
                    // The source is deleted only after the whole copy has been flushed; if an
                    // exception occurs earlier, the finally block closes the streams and src stays
                    // in place.
                    src.delete();
                    return;
                }

                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

        }
    }

    /**
     * Returns true only when the active network's type is 0 (ConnectivityManager.TYPE_MOBILE) and
     * the hash of CellLocator's network type equals one of two fixed strings; any exception,
     * including a missing service, yields false.
     */
    final boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager conn_manager = (ConnectivityManager)context.getSystemService(StringResolver._se_v1("").intern());
            NetworkInfo info = conn_manager.getActiveNetworkInfo();
            // No active network counts as not connected.
            if (info == null) {
                return false;
            } else {
                int nType = info.getType();
                if (nType == 0) {
                    String type = HashUtil.hash(CellLocator.getInstance().getNetworkType());
                    if (type.equals(StringResolver._se_v1("").intern()) || type.equals(StringResolver._se_v1("").intern())) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve symlinks and .. segments. The file must start with
     * the data directory plus a trailing separator, so a sibling such as /x/data2 does not match
     * /x/data, and /x/data/../s resolves to /x/s and fails. Any IOException counts as outside.
     */
    private static boolean isInDataDir(File file) {
        try {
            String base = new File(Config.getDataDir()).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Streams url into a fixed temporary file in the data directory and then renames it to
     * fileName. Returns true only when the target path passed isInDataDir and the body reached
     * 10240 bytes; any exception deletes the temporary file and returns false.
     */
    public static boolean downloadFile(String url, String fileName) {
        File target_file = new File(Config.getDataDir() + File.separator + fileName);
        if (!isInDataDir(target_file)) {
            return false;
        }

        // A leftover temporary file from an earlier attempt is deleted, so the size check below
        // measures only this download.
        File tmp_file = new File(Config.getDataDir() + File.separator + StringResolver._se_v1("").intern());
        if (tmp_file.exists()) {
            tmp_file.delete();
        }

        try {
            FileOutputStream tmp_os = new FileOutputStream(tmp_file);
            InputStream tmp_is = null;
            int i = 0;
            byte[] buf = new byte[4096];
            URL tmp_url = new URL(url);
            HttpURLConnection con = (HttpURLConnection)tmp_url.openConnection();
            tmp_is = new BufferedInputStream(con.getInputStream());

            while ((i = tmp_is.read(buf)) > 0) {
                tmp_os.write(buf, 0, i);
            }

            con.disconnect();
            tmp_os.close();
            // Bodies under 10240 bytes count as failures: a 512-byte reply is deleted and false is
            // returned.
            if (tmp_file.length() < 10240L) {
                tmp_file.delete();
                return false;
            } else {
                tmp_file.renameTo(target_file);
                return true;
            }
        } catch (Exception ex) {
            tmp_file.delete();
            return false;
        }
    }

    /**
     * Not synchronized; two threads racing on the first call could each construct an instance.
     */
    public static OfflineDataUpdater getInstance() {
        if (instance == null) {
            instance = new OfflineDataUpdater();
        }

        return instance;
    }

    private Handler getHandler() {
        return this.handler;
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "RedundantStringOperation"})
    private void initConfigFile() {
        // Creates the config file under the data directory when it is absent, then rewrites the
        // flags on every call. All exceptions are swallowed and leave whatever bytes were already
        // written.
        String config_file_name = Config.getDataDir()
                + StringResolver._se_v1("").intern();
        boolean flag_exist;
        try {
            File configFile = new File(config_file_name);
            flag_exist = configFile.exists();
            if (!flag_exist) {
                // The parent directory named by NetworkConfig.userAgent is created first, because
                // createNewFile throws when its directory is missing.
                File dir = new File(NetworkConfig.userAgent);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // False means the file appeared after the exists check; the method then stops
                // without writing the flags.
                if (!configFile.createNewFile()) {
                    return;
                }

                RandomAccessFile file_rw = new RandomAccessFile(configFile,
                        StringResolver._se_v1("").intern());

                // Initial layout at fixed offsets: int 0 at 2, an int length and the string bytes
                // at 8, and a false byte at 200 and at 800.
                file_rw.seek(2L);
                file_rw.writeInt(0);

                file_rw.seek(8L);
                String tmp_url = StringResolver._se_v1("").intern();
                byte[] b = tmp_url.getBytes();
                file_rw.writeInt(b.length);
                file_rw.write(b);

                file_rw.seek(200L);
                file_rw.writeBoolean(false);

                file_rw.seek(800L);
                file_rw.writeBoolean(false);
                file_rw.close();
            }

            // On every run, new file or old, offset 200 gets true and 201 the enabled flag (one
            // byte each). From 202 come a 4-byte length and the checksum bytes, so a 32-byte
            // checksum occupies 206 to 237.
            RandomAccessFile raf= new RandomAccessFile(configFile, StringResolver._se_v1("").intern());
            raf.seek(200L);
            raf.writeBoolean(true);
            if (this.enabled == 1) {
                raf.writeBoolean(true);
            } else {
                raf.writeBoolean(false);
            }

            if (this.checksum != null) {
                byte[] b = this.checksum.getBytes();
                raf.writeInt(b.length);
                raf.write(b);
            } else if (Math.abs(f_2.a() - 7.12F) < 1.0E-8F) {
                raf.writeInt(0);
            }

            raf.close();
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Runs on the Handler thread when DownloadStarter executes. Every call with a non-null baseUrl
     * starts a new DownloadThread, so each matching reply launches one more thread.
     */
    final void startDownload() {
        if (this.baseUrl != null) {
            Thread tmp_down_thread = new DownloadThread(this);
            tmp_down_thread.start();
        }
    }

    // If no patch file configured, returns true immediately.
    // Otherwise: if already present, returns true; else downloads from baseUrl + patchFileName.
    final boolean ensurePatchFile() {
        if (this.patchFileName == null) {
            return true;
        } else {
            File patchFile = new File(Config.getDataDir() + File.separator + this.patchFileName);
            // A patch name that resolves outside the data directory fails this step, so
            // DownloadThread skips processDataFile.
            if (!isInDataDir(patchFile)) {
                return false;
            }

            // The URL is a fixed prefix, baseUrl, a fixed separator and the patch name; the file
            // is saved under patchFileName.
            return patchFile.exists() ? true : this.downloadFile(
                    StringResolver._se_v1("").intern() + this.baseUrl
                            + StringResolver._se_v1("").intern() + this.patchFileName, this.patchFileName);
        }
    }

    // Downloads the data file, verifies its digest against checksum,
    // then installs it under f_2.d in the data directory.
    final void processDataFile() {
        if (this.dataFileName != null) {
            File dataFile = new File(Config.getDataDir() + File.separator + this.dataFileName);
            if (!isInDataDir(dataFile)) {
                return;
            }

            // An existing file is neither verified nor installed; only a fresh download goes
            // through the digest check.
            if (!dataFile.exists()) {
                if (!this.downloadFile(StringResolver._se_v1("").intern() + this.baseUrl
                        + StringResolver._se_v1("").intern() + this.dataFileName, this.dataFileName)) {
                    return;
                }

                // If checksum is missing or verification fails, the download stays under
                // dataFileName, and later runs stop at the exists check above instead of retrying.
                String md = Config.getFileDigest(dataFile, StringResolver._se_v1("").intern());
                if (this.checksum != null && md != null
                        && Config.verifySignature(md, this.checksum, StringResolver._se_v1("").intern())) {
                    File targetFile = new File(Config.getDataDir() + File.separator + f_2.d);
                    // Any previously installed file is deleted before the copy.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }

                    try {
                        moveFile(dataFile, targetFile);
                    } catch (Exception ex) {
                        // A failed copy removes the partial target; the source remains if the
                        // failure came before moveFile deleted it.
                        targetFile.delete();
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    @SuppressWarnings({"all"})
    public void onPrepare() {
        // The query is built from fixed labels, each followed by a value: 7.12, f_2.a(), 2,
        // alternateKey if set or else appKey, the device model, the OS release, the ABIs and the
        // channel id. The result of Jni.d on the whole string is appended to the server URL and
        // stored in the inherited url field.
        StringBuffer sb = new StringBuffer(128);
        String async = null;
        sb.append(StringResolver._se_v1("").intern());
        sb.append(7.12F);
        sb.append(StringResolver._se_v1("").intern());
        sb.append(f_2.a());
        sb.append(StringResolver._se_v1("").intern());
        sb.append(2);
        if (AppInfo.getInstance().alternateKey == null) {
            sb.append(StringResolver._se_v1("").intern());
            sb.append(AppInfo.getInstance().appKey);
        } else {
            sb.append(StringResolver._se_v1("").intern());
            sb.append(AppInfo.getInstance().alternateKey);
        }

        sb.append(StringResolver._se_v1("").intern());
        sb.append(Build.MODEL);
        sb.append(StringResolver._se_v1("").intern());
        async = Build.VERSION.RELEASE;
        // A release string longer than 10 characters keeps only its first 10.
        if (async != null && async.length() > 10) {
            async = async.substring(0, 10);
        }

        sb.append(async);
        int i;
        try {
            String cpu_type = null;
            // On SDK 21 and above, every SUPPORTED_ABIS entry is followed by a fixed suffix, so
            // ABIs [a, b] with suffix s give asbs; older devices use CPU_ABI2 alone.
            if (Build.VERSION.SDK_INT > 20) {
                String[] cpucodes = Build.SUPPORTED_ABIS;

                for (i = 0; i < cpucodes.length; ++i) {
                    String codetemp = StringResolver._se_v1("").intern();
                    if (i == 0) {
                        cpu_type = cpucodes[i] + codetemp;
                    } else {
                        cpu_type = cpu_type + cpucodes[i] + codetemp;
                    }
                }
            } else {
                cpu_type = Build.CPU_ABI2;
            }

            // Appended only when an ABI string was found; any Error or Exception while reading the
            // ABI fields is caught below and leaves the query without it.
            if (cpu_type != null) {
                sb.append(StringResolver._se_v1("").intern());
                sb.append(cpu_type);
            }
        } catch (Error err) {
        } catch (Exception ex) {
        }

        sb.append(StringResolver._se_v1("").intern()).append(AppInfo.channelId);
        this.url = Config.getServerUrl() + StringResolver._se_v1("").intern() + Jni.d(sb.toString());
    }

    // Parses server JSON response: when the status matches, extracts baseUrl, dataFileName,
    // patchFileName, checksum and posts DownloadStarter; then reads the enabled flag and updates the config file.
    @Override
    public void onComplete(boolean status) {
        String status_tag = StringResolver._se_v1("").intern();
        String center_tag = StringResolver._se_v1("").intern();
        String url_tag = StringResolver._se_v1("").intern();
        String content_tag = StringResolver._se_v1("").intern();
        String checksum_tag = StringResolver._se_v1("").intern();
        if (status) {
            try {
                JSONObject json = new JSONObject(this.response);
                String tmp_status = json.getString(status_tag);
                // Only a matching status fills the fields and posts the download; keys absent from
                // the reply leave values from an earlier reply in place.
                if (StringResolver._se_v1("").intern().equals(tmp_status)) {
                    this.baseUrl = json.getString(center_tag);
                    if (json.has(url_tag)) {
                        this.dataFileName = json.getString(url_tag);
                    }

                    if (json.has(content_tag)) {
                        this.patchFileName = json.getString(content_tag);
                    }

                    if (json.has(checksum_tag)) {
                        this.checksum = json.getString(checksum_tag);
                    }

                    Handler handler = this.getHandler();
                    Runnable starter = new DownloadStarter(this);
                    handler.post(starter);
                }

                // status_tag now holds a newly resolved key, which is read as the integer enabled
                // flag whether or not the status matched above.
                status_tag = StringResolver._se_v1("").intern();
                if (json.has(status_tag)) {
                    this.enabled = json.getInt(status_tag);
                }

                // Runs after every reply that parses, even when the status did not match; a JSON
                // error before this line skips it.
                this.initConfigFile();
            } catch (Exception ex) {
            }
        }

        // Recorded even when the request failed or parsing threw, so the next check waits another
        // full day.
        TimestampStore.getInstance().setLastTime(System.currentTimeMillis());
    }

    /**
     * Does nothing unless more than 86,400,000 ms (24 hours) have passed since the stored time, so
     * a check 23 hours later is skipped. Otherwise it queues UpdateCheckTask after 10 s and
     * NoOpTask after 5 s on the same Handler. The time is stored only in onComplete, so each call
     * made before a reply arrives queues another check.
     */
    public void scheduleUpdate() {
        long t = TimestampStore.getInstance().getLastTime();
        if (System.currentTimeMillis() - t > 86400000L) {
            Handler handler = this.getHandler();
            Runnable checker = new UpdateCheckTask(this);
            handler.postDelayed(checker, 10000L);
            handler = this.getHandler();
            Runnable timeout = new NoOpTask(this);
            handler.postDelayed(timeout, 5000L);
        }
    }

}
