package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import javax.annotation.Nullable;

/**
 * The game's context and activity, and the platform SDK's resources by name ("hsp.common.close"
 * is the string resource hsp_common_close).
 */
public final class ResourceUtil {
    @Nullable
    private static Context context;
    @Nullable
    private static Activity activity;

    private ResourceUtil() {
    }

    public static void setActivity(Activity act) {
        activity = act;
        // The application context is kept apart, so getContext never hands out the activity. act
        // must not be null.
        context = act.getApplicationContext();
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    @Nullable
    public static Activity getActivity() {
        return activity;
    }

    private static int id(String name, String type) {
        // Dots become underscores, so "hsp.common.close" looks up hsp_common_close. The context
        // must be set, and an unknown name gives 0.
        return context.getResources().getIdentifier(name.replace('.', '_'), type, context.getPackageName());
    }

    /** The string, or the name itself when the app has no such string. */
    public static String getString(String name) {
        int id = id(name, "string");
        return id != 0 ? context.getString(id) : name;
    }

    public static String getString(String name, Object... args) {
        return String.format(getString(name), args);
    }

    public static View getLayout(String name) {
        // The activity is preferred so inflated views get its theme. Without one, the application
        // context is used.
        return LayoutInflater.from(activity != null ? activity : context).inflate(id(name, "layout"), null);
    }

    public static Drawable getDrawable(String name) {
        return context.getResources().getDrawable(id(name, "drawable"), null);
    }
}
