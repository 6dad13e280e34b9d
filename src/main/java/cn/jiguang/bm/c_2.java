/*
 * Checks once, when the singleton is first built, whether ten optional pieces of code can be
 * reached at runtime, and keeps each answer in a static flag. Each check sets its own bit in a
 * shared atomic mask before it probes, so a repeated check returns the stored flag instead of
 * probing again. Nine checks load a class by name and treat ClassNotFoundException as absent,
 * while the first reads a static field of JPushInterface. Callers read the combined answer through
 * isAvailable, or three single flags through getters.
 */
package cn.jiguang.bm;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;
import cn.jpush.android.api.JPushInterface;

import java.util.concurrent.atomic.AtomicInteger;

public class c_2 {
    /**
     * Results of the ten checks. They start false, the constructor writes them, and the cached
     * path of each check reads them back.
     */
    private static boolean featureAvailable1;
    private static boolean featureAvailable2;	private static boolean featureAvailable3;	private static boolean featureAvailable4;
    private static boolean featureAvailable5;	private static boolean featureAvailable6;	private static boolean featureAvailable7;
    private static boolean featureAvailable8;	private static boolean featureAvailable9;	private static boolean featureAvailable10;

    /**
     * Built by getInstance on its first call. Building it is what runs all ten checks.
     */
    private static volatile c_2 instance;
    private static final Object lock = new Object();

    /**
     * Bit 0x1 through 0x200 marks that the matching check has started. Once all ten have run, the
     * value is 0x3FF, which is 1023.
     */
    private static AtomicInteger checkedMask = new AtomicInteger(0x0);


    /**
     * Runs the checks in this order. Flag 6 takes the result of checkFeature7 (bit 0x40) and flag
     * 7 that of checkFeature6 (bit 0x20). Each of those two methods returns the matching flag on
     * its cached path, so the pairing holds.
     */
    private c_2() {
        featureAvailable1 = checkFeature1();
        featureAvailable2 = checkFeature2();
        featureAvailable3 = checkFeature3();
        featureAvailable4 = checkFeature4();
        featureAvailable5 = checkFeature5();
        // Mask trace on a first build: after checks 1 to 5 the mask is 0x1F, this call brings it
        // to 0x5F (95), and the next brings it to 0x7F (127).
        featureAvailable6 = checkFeature7();
        featureAvailable7 = checkFeature6();
        featureAvailable8 = checkFeature8();
        featureAvailable9 = checkFeature9();
        featureAvailable10 = checkFeature10();
    }

    /**
     * Returns the shared instance, constructing it when none exists yet. Until that happens, every
     * flag is still false.
     */
    public static c_2 getInstance() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /**
     * Unlike the other checks, this one looks for the push API by reading a static field of
     * JPushInterface rather than by loading a class by name.
     */
    private static boolean checkFeature1() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            // makes the catch clause below reachable for the compiler
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // A set bit means this check has already run. The stored flag is returned without
            // probing and without the final log.
            if (((checkedMask.intValue() & 0x1) != 0)) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return featureAvailable1;
            }
            // addAndGet sets only this bit, because the test above found it clear. The returned
            // total is logged later, so on a first build this returns 1 and checkFeature2 then
            // returns 3.
            mask = checkedMask.addAndGet(0x1);
            // Reading the field needs JPushInterface to be loaded. Reaching the next line counts
            // as the feature being present.
            String permissionPostfix = JPushInterface.PUSH_MESSAGE_PERMISSION_POSTFIX;
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        // Logs the outcome together with the mask value taken just after this check added its bit.
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Like the remaining checks, this one tells whether one class can be found, using bit 0x2.
     */
    private static boolean checkFeature2() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if (((checkedMask.intValue() & 0x2) != 0)) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return featureAvailable2;
            }
            mask = checkedMask.addAndGet(0x2);
            String className = StringResolver._se_v1("").intern();
            // Class.forName loads and initialises the named class. Only ClassNotFoundException is
            // caught, which leaves result false; any other error raised while loading leaves this
            // method.
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Same probe pattern as checkFeature2, guarded by bit 0x4.
     */
    private static boolean checkFeature3() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if ((checkedMask.intValue() & 0x4) != 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return featureAvailable3;
            }
            mask = checkedMask.addAndGet(0x4);
            String className = StringResolver._se_v1("").intern();
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Same probe pattern, guarded by bit 0x8.
     */
    private static boolean checkFeature4() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if ((checkedMask.intValue() & 0x8) != 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return featureAvailable4;
            }
            mask = checkedMask.addAndGet(0x8);
            String className = StringResolver._se_v1("").intern();
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Same probe pattern, guarded by bit 0x10. Its result also feeds isAvailable and
     * getFeatureAvailable5.
     */
    private static boolean checkFeature5() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if ((checkedMask.intValue() & 0x10) != 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return featureAvailable5;
            }
            mask = checkedMask.addAndGet(0x10);
            String className = StringResolver._se_v1("").intern();
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Same probe pattern, guarded by bit 0x20. The constructor stores its result in flag 7.
     */
    private static boolean checkFeature6() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if ((checkedMask.intValue() & 0x20) != 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                // Returns flag 7 because that is where the constructor keeps this method's result.
                return featureAvailable7;
            }
            mask = checkedMask.addAndGet(0x20);
            String className = StringResolver._se_v1("").intern();
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Same probe pattern, guarded by bit 0x40. The constructor stores its result in flag 6.
     */
    private static boolean checkFeature7() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if ((checkedMask.intValue() & 0x40) != 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                // Returns flag 6 because that is where the constructor keeps this method's result.
                return featureAvailable6;
            }
            mask = checkedMask.addAndGet(0x40);
            String className = StringResolver._se_v1("").intern();
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Same probe pattern, guarded by bit 0x80.
     */
    private static boolean checkFeature8() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if ((checkedMask.intValue() & 0x80) != 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return featureAvailable8;
            }
            mask = checkedMask.addAndGet(0x80);
            String className = StringResolver._se_v1("").intern();
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Same probe pattern, guarded by bit 0x100.
     */
    private static boolean checkFeature9() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if ((checkedMask.intValue() & 0x100) != 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return featureAvailable9;
            }
            mask = checkedMask.addAndGet(0x100);
            String className = StringResolver._se_v1("").intern();
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }

    /**
     * Same probe pattern, guarded by bit 0x200, which is the highest bit used.
     */
    private static boolean checkFeature10() {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        boolean result = false;
        int mask = 0;
        try {
            if ((checkedMask.intValue() & 0x200) != 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return featureAvailable10;
            }
            mask = checkedMask.addAndGet(0x200);
            String className = StringResolver._se_v1("").intern();
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException ex) {
            Logger2.verbose(tag, prefix + ex.getMessage());
        }
        Logger2.verbose(tag, prefix + result + StringResolver._se_v1("").intern() + mask);
        return result;
    }


    /**
     * True when flag 2, 1 or 5 is set. For example, it is true if only the first check passed and
     * false if only checks 3 and 4 passed. The answer is logged before it is returned.
     */
    public boolean isAvailable(Context context) {
        boolean isAvailable = featureAvailable2 || featureAvailable1 || featureAvailable5;
        String resultStr = StringResolver._se_v1("").intern() + isAvailable;
        Logger2.debug(StringResolver._se_v1("").intern(), resultStr);
        return isAvailable;
    }

    /**
     * Result of checkFeature2 as stored by the constructor.
     */
    public boolean getFeatureAvailable2() {
        return featureAvailable2;
    }
    /**
     * Result of checkFeature1, the check that reads the JPushInterface field.
     */
    public boolean getFeatureAvailable1() {
        return featureAvailable1;
    }
    /**
     * Result of checkFeature5 as stored by the constructor.
     */
    public boolean getFeatureAvailable5() {
        return featureAvailable5;
    }
}
