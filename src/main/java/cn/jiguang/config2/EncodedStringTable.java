/*
 * Builds five static string lists from one Base64 table at class load, then serves lookups from
 * them. The static initializer decodes the table, splits it into segments, and splits each segment
 * into a key and a list of items. The key picks which list receives those items. allItems then
 * joins the five lists in a fixed order. getItem maps a type number to one list, so its results
 * depend on the initializer having run first.
 */
package cn.jiguang.config2;

import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EncodedStringTable {

    /**
     * Shared, mutable state filled only by the static block; any outside change to these lists
     * also changes what getItem returns.
     */
    public static List<String> primaryItems = new ArrayList<>();
    public static List<String> secondaryItems = new ArrayList<>();
    public static List<String> tertiaryItems = new ArrayList<>();
    public static List<String> quaternaryItems = new ArrayList<>();
    public static List<String> fallbackItems = new ArrayList<>();

    /**
     * Concatenation of the five lists in the order set at the end of the static block, not in
     * declaration order.
     */
    public static List<String> allItems = new ArrayList<>();

    // Decodes a Base64 table of keyed segments and sorts their items into the lists above.
    static {
        String base64Str = StringResolver._se_v1("").intern();
        if (!TextUtils.isEmpty(base64Str)) {
            // new String(byte[]) uses the platform default charset to turn the decoded bytes into
            // text.
            String decryptedStr = new String(Base64.decode(base64Str, Base64.NO_WRAP));
            String[] segments = decryptedStr.split(StringResolver._se_v1("").intern());
            for (String segment : segments) {
                String[] result = segment.split(StringResolver._se_v1("").intern());
                // A segment whose key matches none of the five branches is skipped; a repeated key
                // appends its items again.
                if (result[0].equals(StringResolver._se_v1("").intern())) {
                    primaryItems.addAll(Arrays.asList(result[1].split(StringResolver._se_v1("").intern())));
                } else if (result[0].equals(StringResolver._se_v1("").intern())) {
                    secondaryItems.addAll(Arrays.asList(result[1].split(StringResolver._se_v1("").intern())));
                } else if (result[0].equals(StringResolver._se_v1("").intern())) {
                    tertiaryItems.addAll(Arrays.asList(result[1].split(StringResolver._se_v1("").intern())));
                } else if (result[0].equals(StringResolver._se_v1("").intern())) {
                    quaternaryItems.addAll(Arrays.asList(result[1].split(StringResolver._se_v1("").intern())));
                } else if (result[0].equals(StringResolver._se_v1("").intern())) {
                    fallbackItems.addAll(Arrays.asList(result[1].split(StringResolver._se_v1("").intern())));
                }
            }
            // Example: with 2 fallback items and 3 primary items, the first primary item lands at
            // allItems index 2.
            allItems.addAll(fallbackItems);
            allItems.addAll(primaryItems);
            allItems.addAll(tertiaryItems);
            allItems.addAll(secondaryItems);
            allItems.addAll(quaternaryItems);
        }
    }

    // Returns the item at the given index of the list selected by type, or "" if out of range.
    public static String getItem(int rlt, int index) {
        // Type numbers do not follow field order: 0 selects primary, 1 tertiary, 2 quaternary, 3
        // secondary, 4 fallback. So getItem(1, 0) returns the first tertiary item.
        switch (rlt) {
            case 0:
                if (index >= primaryItems.size()) {
                    return "";
                }
                return primaryItems.get(index);
            case 1:
                if (index >= tertiaryItems.size()) {
                    return "";
                }
                return tertiaryItems.get(index);
            case 2:
                if (index >= quaternaryItems.size()) {
                    return "";
                }
                return quaternaryItems.get(index);
            case 3:
                if (index >= secondaryItems.size()) {
                    return "";
                }
                return secondaryItems.get(index);
            case 4:
                if (index >= fallbackItems.size()) {
                    return "";
                }
                return fallbackItems.get(index);
            default:
                return "";
        }
    }
}
