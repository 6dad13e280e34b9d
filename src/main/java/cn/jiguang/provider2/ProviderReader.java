/*
 * Builds a content URI for the given mode and queries the content resolver, returning one named
 * column from the first row. Mode 0 uses a fixed URI, and modes 1 and 2 append the key. The result
 * is null for an unknown mode, a null cursor, no rows or a caught exception.
 */
package cn.jiguang.provider2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class ProviderReader {
    private Context context;

    public ProviderReader(Context c) {
        this.context = c;
    }

    public String queryColumn(int mode, String key) {
        String tag = StringResolver.resolve("").intern();
        String result = null;
        try {
            Uri uri;
            switch (mode) {
                case 0 :
                    String modeZeroUri = CoreBridge.decryptString(StringResolver.resolve("").intern());
                    uri = Uri.parse(modeZeroUri);
                    break;
                case 1 :
                    // The key is concatenated as is, so a null key appends the text "null".
                    String modeOneUri = CoreBridge.decryptString(StringResolver.resolve("").intern()) + key;
                    uri = Uri.parse(modeOneUri);
                    break;
                case 2 :
                    String modeTwoUri = CoreBridge.decryptString(StringResolver.resolve("").intern()) + key;
                    uri = Uri.parse(modeTwoUri);
                    break;
                default :
                    // A null uri makes query throw, and the catch below turns that into a null
                    // result.
                    uri = null;
                    break;
            }
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read. An empty cursor leaves the result null.
                if (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex(StringResolver.resolve("").intern()));
                }
                cursor.close();
            } else {
                Logger2.debug(tag, StringResolver.resolve("").intern());
            }
        } catch (Exception e) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + e.getMessage());
        }
        return result;
    }
}
