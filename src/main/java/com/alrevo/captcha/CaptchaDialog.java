/*
 * Shows a caller-supplied content view in a dialog whose window is stretched to the screen's width
 * and height and centered. Callers assign contentView before the dialog is first created and may
 * assign dialogListener to receive focus changes and hooks around showing. show() runs the before
 * hook, the platform show, the after hook, and then applyWindowLayout, so the size and gravity are
 * reapplied on every show.
 */
package com.alrevo.captcha;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.Checks;

/**
 * Dialog that shows the captcha content view.
 */
public final class CaptchaDialog extends Dialog {

    /**
     * Installed only in onCreate, which runs once, so it must be assigned before the first show;
     * assigning it later leaves an already created dialog unchanged.
     */
    public View contentView;

    /**
     * Optional; when null, the focus and show hooks are skipped.
     */
    public BOCaptchaClient.OnDialogShowListener dialogListener;

    public CaptchaDialog(final Context context) {
        // The theme id is found by resource name through ResourceLookup rather than passed as an
        // id.
        super(context, ResourceLookup.findId(context, StringResolver._se_v1("").intern()));
        Checks.checkParameterNotNull(context, StringResolver._se_v1("").intern());
    }

    public CaptchaDialog(final Context context, String style) {
        // The style name is resolved to a theme id here, before the null checks below run.
        super(context, ResourceLookup.findId(context, style));
        Checks.checkParameterNotNull(context, StringResolver._se_v1("").intern());
        Checks.checkParameterNotNull(style, StringResolver._se_v1("").intern());
    }

    /**
     * Sizes the window to the screen and centers it.
     */
    public final void applyWindowLayout() {
        if (getWindow() != null) {
            // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_IN_SCREEN lets the window use
            // the whole screen area.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            );
        }
        // Edits below go into this attributes object and take effect only when setAttributes is
        // called at the end.
        final WindowManager.LayoutParams params = getWindow() != null ? getWindow().getAttributes() : null;

        String contextName = StringResolver._se_v1("").intern();
        Context context = getContext();
        Checks.checkExpressionNotNull(context, contextName);
        final int width = DisplayUtils.getScreenWidth(context);
        Context context1 = getContext();
        Checks.checkExpressionNotNull(context1, contextName);
        final int height = DisplayUtils.getScreenHeight(context1);

        if (params != null) {
            params.width = width;
        }

        if (params != null) {
            params.height = height;
        }

        Logger2.info(new StringBuilder(StringResolver._se_v1("").intern()).append(width).append(StringResolver._se_v1("").intern()).append(height).append(StringResolver._se_v1("").intern()).append(params != null ? Integer.valueOf(params.width) : null).append(StringResolver._se_v1("").intern()).append(params != null ? Integer.valueOf(params.height) : null).toString());
        if (params != null) {
            // 17 is Gravity.CENTER, that is CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL
            // (1).
            params.gravity = 17;
        }
        if (getWindow() != null) {
            // Writing the attributes back is what applies the new size, gravity and flags to the
            // window.
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater is only checked for null and is not used afterwards.
        Checks.checkExpressionNotNull(LayoutInflater.from(getContext()), StringResolver._se_v1("").intern());
        if (contentView != null) {
            setContentView(contentView);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (dialogListener != null) {
            dialogListener.onDialogFocusChanged(this, hasFocus);
        }
    }

    @Override
    public final void show() {
        if (dialogListener != null) {
            dialogListener.actionBeforeDialogShow(this);
        }
        super.show();
        if (dialogListener != null) {
            dialogListener.actionAfterDialogShow(this);
        }
        // Runs after super.show so the window already exists and its size is set after both hooks
        // have run.
        applyWindowLayout();
    }
}
