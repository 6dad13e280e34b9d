/*
 * Serves as the WebViewClient for a WebPageLoader, reading and writing that loader's
 * package-private fields directly. It tracks the URL of the page being loaded and restarts a
 * timeout timer whenever that same URL loads as a resource. A page that finishes or fails closes
 * the progress dialog and destroys the WebView, while a timer that fires runs TimeoutTask instead.
 * shouldOverrideUrlLoading handles every navigation itself, matching URLs by prefix or substring
 * to intents, to the fallback URL or to the same WebView, and always returns true.
 */
package app.sync;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apkmanager.stringen.v1.StringResolver;

import app.device.PackageChecker;

import java.util.Timer;
import java.util.TimerTask;

final class PageClient extends WebViewClient
{

    /**
     * Example: with currentUrl "A", a resource "B" clears tracking and cancels the timer, so the
     * second check is false; a resource "A" cancels any old timer and schedules a TimeoutTask
     * timeoutMillis later (25000 ms by default).
     */
    @Override
    public final void onLoadResource(WebView webview, String url)
    {
        super.onLoadResource(webview, url);
        if (owner.currentUrl != null && !owner.currentUrl.equals(url))
        {
            owner.currentUrl = null;
            if (owner.timeoutTimer != null) {
                owner.timeoutTimer.cancel();
                owner.timeoutTimer.purge();
                owner.timeoutTimer = null;
            }
        }
        if (owner.currentUrl != null && owner.currentUrl.equals(url))
        {
            TimerTask myTask = new TimeoutTask(owner);
            if (owner.timeoutTimer != null) {
                owner.timeoutTimer.cancel();
            }
            owner.timeoutTimer = new Timer();
            owner.timeoutTimer.schedule(myTask, owner.timeoutMillis);
        }
    }

    /**
     * Clearing currentUrl first stops any later resource load from scheduling another timeout for
     * this page.
     */
    @Override
    public final void onPageFinished(WebView webView, String url)
    {
        super.onPageFinished(webView, url);
        owner.currentUrl = null;
        if (owner.timeoutTimer != null) {
            owner.timeoutTimer.cancel();
            owner.timeoutTimer.purge();
            owner.timeoutTimer = null;
        }
        owner.webView.getSettings().setBlockNetworkImage(false);

        // 8 is View.GONE and 0 is View.VISIBLE; the hidden view is shown only when the timeout has
        // not already set pageFinished.
        if (!owner.pageFinished && owner.webView.getVisibility() == 8)
            owner.webView.setVisibility(0);
        owner.webView.clearCache(true);
        owner.webView.clearHistory();
        owner.dismissDialog();
        // After destroy the loader's WebView cannot load again, so each WebPageLoader serves one
        // page.
        owner.webView.destroy();
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon)
    {
        // Setting currentUrl here is what lets onLoadResource tie later resource loads to this
        // page, and resetting pageFinished lets onPageFinished reveal the view.
        super.onPageStarted(webView, url, favicon);
        owner.showProgress(owner.context, StringResolver._se_v1("").intern());
        owner.currentUrl = url;
        owner.pageFinished = false;
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String s, String s1)
    {
        // A load error ends the page the same way a finish does, closing the dialog and destroying
        // the view.
        super.onReceivedError(webView, i, s, s1);
        owner.dismissDialog();
        owner.webView.destroy();
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslerrorhandler, SslError sslerror)
    {
        // the default implementation cancels the load
        super.onReceivedSslError(webView, sslerrorhandler, sslerror);
        owner.dismissDialog();
        owner.webView.destroy();
    }

    /**
     * Branches are tried in order, so a URL matching an earlier prefix never reaches a later test;
     * each intent launch swallows its exception and still returns true.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        super.shouldOverrideUrlLoading(webview, url);
        WebPageLoader loader;

        if (url.startsWith(StringResolver._se_v1("").intern())) {
            try {
                Intent callIntent = new Intent();
                callIntent.setAction(StringResolver._se_v1("").intern());
                callIntent.setData(Uri.parse(url));
                owner.context.startActivity(callIntent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        // If the package is installed the URL itself is launched; otherwise the fallbackUrl from
        // openUrl is launched, or nothing happens when fallbackUrl is empty. Both branches set
        // loader to owner.
        if (url.startsWith(StringResolver._se_v1("").intern())) {
            if (PackageChecker.isInstalled(owner.context, StringResolver._se_v1("").intern())) {
                    loader = owner;
            } else
            if (TextUtils.isEmpty(owner.fallbackUrl)) {
                return true;
            } else {
                loader = owner;
                url = owner.fallbackUrl;
            }
            try {
                Intent callIntent = new Intent();
                callIntent.setAction(StringResolver._se_v1("").intern());
                callIntent.setData(Uri.parse(url));
                loader.context.startActivity(callIntent);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        if (url.contains(StringResolver._se_v1("").intern())) {
            try {
                Intent callIntent = new Intent();
                callIntent.setAction(StringResolver._se_v1("").intern());
                callIntent.setData(Uri.parse(url));
                owner.context.startActivity(callIntent);
            }
            catch (Exception exception1) {
                exception1.printStackTrace();
            }
            return true;
        }
        if (url.contains(StringResolver._se_v1("").intern())) {
            try {
                Intent callIntent = new Intent();
                callIntent.setAction(StringResolver._se_v1("").intern());
                callIntent.setData(Uri.parse(url));
                owner.context.startActivity(callIntent);
            }
            catch (Exception exception2) {
                exception2.printStackTrace();
            }
            return true;
        }
        // The only branch that keeps navigation inside the WebView, by loading the URL explicitly.
        if (url.startsWith(StringResolver._se_v1("").intern())) {
            owner.webView.loadUrl(url);
            return true;
        }
        if (url.startsWith(StringResolver._se_v1("").intern())) {
            try {
                Uri.parse(url);
                // Flag 1 is Intent.URI_INTENT_SCHEME; clearing the component leaves the intent to
                // be resolved by its action, data and category, and any failure is ignored
                // silently.
                Intent callIntent = Intent.parseUri(url, 1);
                callIntent.addCategory(StringResolver._se_v1("").intern());
                callIntent.setComponent(null);
                owner.context.startActivity(callIntent);
            }
            catch (Exception exception3) { }
            return true;
        }
        // Any URL not matched above is passed to an intent with a fixed action.
        try {

            Intent callIntent = new Intent();
            callIntent.setAction(StringResolver._se_v1("").intern());
            callIntent.setData(Uri.parse(url));
            owner.context.startActivity(callIntent);
        }
        catch (Exception exception4) {
            exception4.printStackTrace();
        }
        return true;
    }

    private PageClient(WebPageLoader loader)
    {
        owner = loader;
    }

    final WebPageLoader owner;

    /**
     * Only delegates to the private constructor; the byte argument is ignored.
     */
    PageClient(WebPageLoader loader, byte byte1)
    {
        this(loader);
    }
}
