package app.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageLoaderTest {
    @Test
    public void pageLoadsHiddenLinksGoOutAndASlowPageTimesOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        WebPageLoader loader = new WebPageLoader(activity, false);
        String url = "http://localhost/page";
        loader.openUrl(url, handler);
        assertEquals(url, shadowOf(loader.webView).getLastLoadedUrl());

        // a link goes to another app: the schemes it is sorted by are hidden, so the first rule takes every link
        WebViewClient client = shadowOf(loader.webView).getWebViewClient();
        String link = "http://localhost/next";
        client.shouldOverrideUrlLoading(loader.webView, link);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(link), started.getData());

        // the page's own resource starts the time-out; past it the loader tells the handler
        loader.timeoutMillis = 1;
        client.onPageStarted(loader.webView, url, null);
        client.onLoadResource(loader.webView, url);
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(1), messages);
    }
}
