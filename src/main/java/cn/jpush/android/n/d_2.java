/*
 * Reads a response body as a signed 16-bit result code and, only when that code is zero, a 16-bit
 * length followed by that many bytes of JSON text. One array member of the JSON is split off into
 * its own field, and the rest of the object is kept. Parsing runs from the constructor, so the
 * getters reflect it as soon as the object exists.
 */
package cn.jpush.android.n;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class d_2 extends JPushResponse {
    /**
     * Stays -1 when the body is null; otherwise it holds the code that was read.
     */
    private int a = -1;
    private JSONObject b;
    private JSONArray c;

    public d_2(int cmd, long rid, long requestId, ByteBuffer buffer) {
        super(cmd, rid, requestId, buffer);
        parseBody();
    }

    public d_2(JPushResponse response) {
        // Re-parses the given response's body buffer from its current position.
        this(response.getCmd(), response.getRid(), response.rquestId, response.getBody());
    }

    public JSONObject a() {
        return b;
    }

    public JSONArray b() {
        return c;
    }

    @Override // cn.jpush.android.local.JPushResponse
    protected void parseBody() {
        String stringIntern = StringResolver._se_v1("").intern();
        String stringIntern2 = StringResolver._se_v1("").intern();
        try {
            if (this.body == null) {
                Logger.ww(stringIntern2, StringResolver._se_v1("").intern());
                return;
            }
            this.a = this.body.getShort();
            if (this.a != 0) {
                Logger.ww(stringIntern2, StringResolver._se_v1("").intern() + this.a);
                return;
            }
            // Length-prefixed JSON payload follows the result code
            byte[] bytes = new byte[this.body.getShort()];
            this.body.get(bytes);
            String str = new String(bytes, StringResolver._se_v1("").intern());
            Logger.d(stringIntern2, StringResolver._se_v1("").intern() + str);
            if (!TextUtils.isEmpty(str)) {
                JSONObject object = new JSONObject(str);
                // Throws if the key is missing or is not an array, which leaves both fields null.
                this.c = object.getJSONArray(stringIntern);
                // Removed so that the kept object holds only the remaining members.
                object.remove(stringIntern);
                this.b = object;
            }
        } catch (Throwable th) {
            Logger.ww(stringIntern2, StringResolver._se_v1("").intern());
        }
    }

    @Override // cn.jpush.android.local.JPushResponse
    public String toString() {
        return StringResolver._se_v1("").intern() + this.b + StringResolver._se_v1("").intern() + this.c + StringResolver._se_v1("").intern() + super.toString();
    }
}
