/*
 * Stores each value synchronously as JSON text in the same SharedPreferences file and key form,
 * LocalCacheManager_ plus the key, that AsyncCacheManager uses, with no in-memory layer. Every
 * read parses the stored text again, and every write serializes and saves at once, with apply when
 * found by reflection or commit otherwise, so sync returns at once.
 */
package com.linecorp.game.cache.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Cache data in sharepreferences
 */
public class SafeCacheManager implements CacheManager {
    private static final String TAG = LGEnsure.assertNotNull(SafeCacheManager.class.getName());

    private SharedPreferences prefs;

    private static final String LocalCachingDataPrefix = "LocalCacheManager";

    @Nonnull
    private Gson gson = new Gson();
    @Nullable
    private Method apply_method;

    SafeCacheManager(Context context) {
        this.prefs = LGEnsure.assertNotNull(context.getSharedPreferences(LocalCachingDataPrefix, Context.MODE_PRIVATE));

        try {
            apply_method = getApplyMethod();
        } catch (Exception e) {
            Log.d(TAG, "failed to get the SharedPreferences.Editor#apply method.");
        }
    }

    @Override
    @Nullable
    public <T> T readLocalCachingData(String cache_key, Class<T> clazz) {
        T response = null;
        // A missing key returns the empty default and so a null result; unparsable text is logged
        // and also yields null.
        String text = prefs.getString(makeCacheKey(cache_key), "");
        Log.d(TAG, "readLocalCachingData : " + text);

        if (text != null && text.length() > 0) {
            try {
                response = gson.fromJson(text, clazz);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return response;
    }

    @Override
    public <T> void writeLocalCachingData(String cache_key, @Nullable T response) {
        // A null value serializes as null, which reads back as a null result.
        String text = gson.toJson(response);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(makeCacheKey(cache_key), text);

        // apply exists from API level 9 and saves asynchronously; commit saves synchronously and
        // is used when apply was not found or its call failed.
        if (Build.VERSION.SDK_INT >= 9 && apply_method != null) {
            try {
                apply_method.invoke(editor);
            } catch (Exception e) {
                Log.e(TAG, "failed to use #apply on SharedPreferences.Editor object.", e);
                editor.commit();
            }
        } else {
            editor.commit();
        }
    }

    public Method getApplyMethod() throws ClassNotFoundException,
            SecurityException, NoSuchMethodException {
        Class<?> spe = Class.forName("android.content.SharedPreferences$Editor");
        return spe.getMethod("apply");
    }

    private String makeCacheKey(String cache_key) {
        // Unlike the async managers the key is not interned, since it is not used as a lock here.
        return LocalCachingDataPrefix + "_" + cache_key;
    }

    @Override
    public void sync() throws InterruptedException {
        /* empty */
    }
}
