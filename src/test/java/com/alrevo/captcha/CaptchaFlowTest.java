package com.alrevo.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.alrevo.captcha.views.BOCWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CaptchaFlowTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> failures = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private int webViewShown;

    @Before
    public void setUp() {
        // the log folder, which making a client sets first
        StorageHelper.setPath(activity.getExternalFilesDir(null).getAbsolutePath());
    }

    @Test
    public void makingTheClientStopsAtItsHiddenStringResources() {
        StorageHelper.setPath(null);
        // the client sets its log folder, then reads six UI strings whose resource names are hidden
        assertThrows(Resources.NotFoundException.class, () -> BOCaptchaClient.getClient(activity));
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), StorageHelper.getBaseDir());
    }

    @Test
    public void aPageUrlThatDoesNotParseEndsInTheFailureListenerWithoutADialog() {
        // what BOCaptchaClient.verifyWithCaptcha runs, with the app's listeners handed on
        CaptchaLauncher launcher = new CaptchaLauncher(activity);
        launcher.setAppId("app");
        launcher.config = new BOCaptchaConfig.Builder().setResourcePath("https://captcha.test/page?a=1").build();
        launcher.failureListener = failures::add;
        launcher.successListener = (passed, result) -> results.add(result);
        launcher.start();
        // the URL's separators are hidden, so it never parses: the start step and the flow step both fail
        assertEquals(1, failures.size());
        assertTrue(results.isEmpty());
        assertTrue(launcher.captchaView.isCancelled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // A task whose page has loaded (the web view and its bridge, as CaptchaController.loadCaptcha builds them), handed
    // to the flow step as the start step does: the step shows the dialog that holds the web view.
    private CaptchaMessageHandler.JsBridge showLoadedPage(CaptchaTask task) {
        BOCWebView webView = new BOCWebView(activity);
        CaptchaMessageHandler.Builder builder = new CaptchaMessageHandler.Builder();
        builder.sessionKey = "https://captcha.test/page";
        builder.webView = webView;
        builder.host = new SessionStore();
        CaptchaMessageHandler page = new CaptchaMessageHandler(builder, (byte) 0);
        page.jsBridge = new CaptchaMessageHandler.JsBridge(page.sessionKey, webView, page.host);
        task.session = new CaptchaController(null);
        task.session.webView = webView;
        task.session.session = page;
        task.webViewShowListener = () -> webViewShown++;
        task.failureListener = failures::add;
        task.successListener = (passed, result) -> results.add(passed + " " + result);
        task.setStatus(Phase.Status.SUCCESS);
        new FlowStartHandler().dispatch(task);
        assertSame(webView, ((CaptchaDialog) ShadowDialog.getLatestDialog()).contentView);
        return page.jsBridge;
    }

    private CaptchaTask newTask() {
        return new CaptchaTask(activity, CaptchaOptions.Factory.create("app", null));
    }

    @Test
    public void pageMessagesReachTheAppThroughTheBridge() throws Exception {
        CaptchaTask task = newTask();
        CaptchaMessageHandler.JsBridge bridge = showLoadedPage(task);
        CaptchaDialog dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, webViewShown);
        // the status values are hidden: an empty status is the first one, "ready"; any other is not understood
        bridge.bocNotify("{\"\":\"\"}");
        assertEquals(2, webViewShown);
        bridge.bocNotify("{\"\":\"other\"}");
        assertEquals(1, failures.size());
        assertFalse(dialog.isShowing());
        assertTrue(task.isCancelled());
        bridge.bocNotify("{\"\":\"\"}");
        assertEquals(2, webViewShown);
        assertEquals(1, failures.size());
    }

    @Test
    public void aFailedAttemptKeepsTheDialogAndAPassClosesIt() {
        CaptchaTask task = newTask();
        CaptchaMessageHandler.JsBridge bridge = showLoadedPage(task);
        // the pass and fail statuses are hidden, so these come as the bridge would hand them to its listeners
        bridge.host.notifyFinished(false, "{\"try\":1}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        bridge.host.notifyFinished(true, "{\"try\":2}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("false {\"try\":1}", "true {\"try\":2}"), results);
        assertTrue(failures.isEmpty());
    }

    @Test
    public void aDialogWhoseWebViewWasNotMadeStillCloses() {
        CaptchaController controller = new CaptchaController(null);
        controller.showDialog(activity, CaptchaOptions.Factory.create("app", null), null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.dismissDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBackKeyCancelsAsTheUser() {
        CaptchaTask task = newTask();
        showLoadedPage(task);
        CaptchaDialog dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, failures.size());
        assertFalse(dialog.isShowing());
        assertTrue(results.isEmpty());
    }
}
