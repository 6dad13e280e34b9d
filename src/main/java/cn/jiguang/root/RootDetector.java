/*
 * Decides whether the device is rooted by combining up to four checks: a marker in Build.TAGS, the
 * presence of files on a path list, a shell command that prints output, and launchable packages
 * from a package list. The builder and toggle methods switch check groups on or off, and isRooted
 * runs the enabled ones in a fixed order, stopping at the first positive result.
 */
package cn.jiguang.root;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Heuristic checks for a rooted device: build tags, known files,
 * a shell lookup and installed packages.
 */
public final class RootDetector {

    private final Context context;
    private final String[] suPaths;
    private final String[] rootPackages;
    /**
     * Resolved once when the class loads and shared by every instance to decode the shell output.
     */
    private static final Charset charset = Charset.forName(StringResolver._se_v1("").intern());
    private final Runtime runtime;
    /**
     * Also covers canRunSu, so turning this off skips both the file and the shell checks.
     */
    private boolean checkSu = true;
    private boolean checkTestKeys = true;
    private boolean checkRootPackages = true;

    // A detector whose checks are switched one by one (all on by default).
    public static RootDetector builder(Context context) {
        return new RootDetector(context);
    }

    public RootDetector checkSu(boolean on) {
        this.checkSu = on;
        return this;
    }

    public RootDetector checkTestKeys(boolean on) {
        this.checkTestKeys = on;
        return this;
    }

    public RootDetector checkRootPackages(boolean on) {
        this.checkRootPackages = on;
        return this;
    }

    /**
     * Default lists: twelve file paths, six package names and the process's own Runtime.
     */
    public RootDetector(Context context) {
        this(context, new String[]{
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern()
        }, new String[]{
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern()
        }, Runtime.getRuntime());
    }

    /**
     * Package-private, so code in this package can supply its own path and package lists and a
     * Runtime of its choice.
     */
    RootDetector(
            Context context,
            String[] suPaths,
            String[] rootPackages,
            Runtime runtime) {
        this.context = context;
        this.suPaths = suPaths;
        this.rootPackages = rootPackages;
        this.runtime = runtime;
    }

    private boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // A null TAGS value counts as not rooted.
        return buildTags != null && buildTags.contains(StringResolver._se_v1("").intern());
    }

    private boolean hasSuPaths() {
        // Returns true at the first path that exists. A RuntimeException on one path is logged,
        // and the loop moves on to the next path.
        for (String path : suPaths) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (RuntimeException e) {
                String message = String.format(StringResolver._se_v1("").intern(), new Object[]{path});
                Logger2.warn(StringResolver._se_v1("").intern(), message);
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean canRunSu() {
        String TAG = StringResolver._se_v1("").intern();
        Process process = null;
        try {
            process = runtime.exec(new String[]{StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern()});
            try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), charset))) {
                return br.readLine() != null;
            }
        } catch (IOException e) {
            Logger2.warn(TAG, StringResolver._se_v1("").intern() + e.getMessage());
            return false;
        } catch (Exception e) {
            Logger2.warn(TAG, StringResolver._se_v1("").intern() + e.getMessage());
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private boolean hasRootPackages() {
        // True as soon as any listed package passes isAppLaunchable; an empty list gives false.
        for (String pkg : rootPackages) {
            if (cn.jiguang.device.DeviceInfo.isAppLaunchable(context, pkg)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRooted() {
        // Cheapest first: the tags check runs before any file access, and the shell process starts
        // only when no su path exists. For example, with tags clear and no path found but canRunSu
        // true, the package check never runs.
        return (checkTestKeys && hasTestKeys()) || (checkSu && (hasSuPaths() || canRunSu())) || (checkRootPackages && hasRootPackages());
    }
}
