package cn.jpush.android.r;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.lifecycle.ActivityTracker;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.popup.WebViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InAppPopupTest {
    // J10: the pop-up page is loaded in a WebView; once loaded it is offered to the front activity, where the window
    // manager's hidden service name stops it, and the pop-up is given up
    @Test
    public void popupPageLoadsThenIsGivenUpAtTheWindowManager() {
        Application app = RuntimeEnvironment.getApplication();
        JPushConstants.mApplicationContext = app;
        JPushConstants.isForeGround = 0;
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        new ActivityTracker().setCurrentActivity(front);
        PushMessage m = new PushMessage();
        m.msgId = "p1";
        m.localPath = "file:///data/popup/p1.html";
        m.dwellTime = 5;

        ActionManager2.getInstance().show(app, m);
        WebViewController popup = ReflectionHelpers.getField(ActionManager2.getInstance(), "popup");
        WebView page = (WebView) popup.getWebView();
        assertEquals("file:///data/popup/p1.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // the page reports its full load through the bridge
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(ActionManager2.getInstance(), "popup"));
        JPushConstants.isForeGround = -1;
    }
}
