/*
 * Holds three fixed string arrays and returns one of them chosen by a key, through a single
 * instance created on the first getInstance call.
 */
package app.config;

import apkmanager.stringen.v1.Hfb866664;

public class KeyedStringTable {

    public String[] groupOne = {
            Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern(),
            Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern()
    };

    private String[] groupTwo = {
            Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern(),
            Hfb866664._se_v1("").intern()
    };

    private String[] groupThree = {
            Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern(),
            Hfb866664._se_v1("").intern()
    };

    private String[] current;
    private static KeyedStringTable instance;

    private KeyedStringTable() {}

    public static KeyedStringTable getInstance() {
        if (instance == null) {
            instance = new KeyedStringTable();
        }
        return instance;
    }

    /**
     * A key matching none of the three strings returns the array chosen by the last matching call,
     * or null if none has matched yet; the field array itself is returned, not a copy.
     */
    public String[] lookup(String key) {
        if (key.equals(Hfb866664._se_v1("").intern())) {
            current = groupOne;
        } else if (key.equals(Hfb866664._se_v1("").intern())) {
            current = groupTwo;
        } else if (key.equals(Hfb866664._se_v1("").intern())) {
            current = groupThree;
        }

        return current;
    }

}
