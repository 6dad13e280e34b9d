/*
 * Packs ten strings into a Bundle and starts ServiceActivity from the given activity, expecting a
 * result back. Each parameter is stored with putString under a key from StringResolver. putString
 * overwrites an existing entry, so if two keys resolve to the same text, only the later value
 * remains.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import com.example.mylibrary.ServiceActivity;

public class ServiceLauncher {
    public static void startServiceActivity(
            String get_su,
            String max_su,
            String feature_body_cpu,
            String feature_body_ram,
            String feature_body_hdd_internal,
            String feature_body_hdd_external,
            String feature_body_screen_brightness,
            String feature_body_screen_resolution,
            String feature_body_screens,
            String feature_body_input,
            Activity activity) {
        // The explicit Intent targets ServiceActivity directly, so no intent filter is involved.
        Intent intent = new Intent(activity, ServiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), get_su);
        bundle.putString(StringResolver._se_v1("").intern(), max_su);
        bundle.putString(StringResolver._se_v1("").intern(), feature_body_cpu);
        bundle.putString(StringResolver._se_v1("").intern(), feature_body_ram);
        bundle.putString(StringResolver._se_v1("").intern(), feature_body_hdd_internal);
        bundle.putString(StringResolver._se_v1("").intern(), feature_body_hdd_external);
        bundle.putString(StringResolver._se_v1("").intern(), feature_body_screen_brightness);
        bundle.putString(StringResolver._se_v1("").intern(), feature_body_screen_resolution);
        bundle.putString(StringResolver._se_v1("").intern(), feature_body_screens);
        bundle.putString(StringResolver._se_v1("").intern(), feature_body_input);
        intent.putExtras(bundle);
        // Request code 10001 is delivered back to the activity's onActivityResult to identify this
        // launch. The same bundle goes in both as the intent extras and as the third argument, the
        // launch options.
        activity.startActivityForResult(intent,10001, bundle);
    }
}
