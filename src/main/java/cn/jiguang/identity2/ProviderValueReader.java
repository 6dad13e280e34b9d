/*
 * Looks up one string value for a caller-supplied id from a content provider whose URI is built
 * once in the constructor. queryValue passes the id as the only selection argument and reads one
 * column from the first row. It returns null when there is no cursor, no row, or any exception; an
 * empty id returns "" without querying.
 */
package cn.jiguang.identity2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class ProviderValueReader {
    private Context context;
    private String uri = "";

    public ProviderValueReader(Context ctx) {
        context = ctx;
        // The URI is resolved once here, so every query reuses it.
        uri = CoreBridge.decryptString(StringResolver._se_v1("").intern());
    }

    public String queryValue(String id) {
        String tag = StringResolver._se_v1("").intern();
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        String data = null;
        try {
            Uri _uri = Uri.parse(uri);
            // Projection, selection and sort order are null; only the selection-argument array
            // carries the id.
            Cursor cursor = context.getContentResolver().query(_uri, null,
                    null, new String[]{id}, null);
            if (cursor != null) {
                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToNext()) {
                    data = cursor.getString(
                            cursor.getColumnIndex(StringResolver._se_v1("").intern())
                    );
                }
                cursor.close();
            } else {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
            }
        } catch (Exception e) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + e.getMessage());
        }
        // data is still null unless a row was found and read.
        return data;
    }
}
