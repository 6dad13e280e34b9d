/*
 * Keeps captcha UI text in static fields shared by the whole process, each starting from a
 * built-in default. loadStrings overwrites six of them with strings from the app's resources,
 * looked up by name through ResourceLookup, and each BOCaptchaClient constructor calls it again.
 * The getters return whatever was stored last.
 */
package com.alrevo.captcha;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.Checks;

public final class StringResources {

    public static final StringResources INSTANCE = new StringResources();

    private static String title = StringResolver._se_v1("").intern();
    private static String subtitle = StringResolver._se_v1("").intern();
    private static String cancelText = StringResolver._se_v1("").intern();
    private static String confirmText = StringResolver._se_v1("").intern();
    private static String refreshText = StringResolver._se_v1("").intern();
    private static String errorText = StringResolver._se_v1("").intern();
    private static String hintText = StringResolver._se_v1("").intern();
    private static String footerText = StringResolver._se_v1("").intern();

    private StringResources() {
    }

    /**
     * Gives the built-in default until loadStrings has assigned a resource string to title.
     */
    public static String getTitle() {
        return StringResources.title;
    }

    /**
     * Fields are replaced one at a time, so if a later lookup fails, the fields already handled
     * keep their new values and the rest keep their old ones.
     */
    public static void loadStrings(Context context) {
        Checks.requireNonNull(context, StringResolver._se_v1("").intern());

        // When ResourceLookup finds no match it returns 0, and getString(0) throws
        // Resources.NotFoundException, which is not caught here and so propagates out of
        // loadStrings and the client constructor that called it.
        String string = context.getApplicationContext().getString(
                ResourceLookup.getResourceId(context, StringResolver._se_v1("").intern()));
        Checks.requireResult(string, StringResolver._se_v1("").intern());
        title = string;

        string = context.getApplicationContext().getString(
                ResourceLookup.getResourceId(context, StringResolver._se_v1("").intern()));
        Checks.requireResult(string, StringResolver._se_v1("").intern());
        subtitle = string;

        string = context.getApplicationContext().getString(
                ResourceLookup.getResourceId(context, StringResolver._se_v1("").intern()));
        Checks.requireResult(string, StringResolver._se_v1("").intern());
        confirmText = string;

        string = context.getApplicationContext().getString(
                ResourceLookup.getResourceId(context, StringResolver._se_v1("").intern()));
        Checks.requireResult(string, StringResolver._se_v1("").intern());
        errorText = string;

        string = context.getApplicationContext().getString(
                ResourceLookup.getResourceId(context, StringResolver._se_v1("").intern()));
        Checks.requireResult(string, StringResolver._se_v1("").intern());
        hintText = string;

        string = context.getApplicationContext().getString(
                ResourceLookup.getResourceId(context, StringResolver._se_v1("").intern()));
        Checks.requireResult(string, StringResolver._se_v1("").intern());
        footerText = string;
    }

    public static String getConfirmText() {
        return StringResources.confirmText;
    }

    public static String getErrorText() {
        return StringResources.errorText;
    }

    public static String getHintText() {
        return StringResources.hintText;
    }

    public static String getFooterText() {
        return StringResources.footerText;
    }
}
