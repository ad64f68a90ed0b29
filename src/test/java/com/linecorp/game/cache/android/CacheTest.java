/*
 * Checks that the cache managers keep data across instances on the same context, that sync() makes
 * written values visible to a new instance, and that CacheHelper returns a cached value when its
 * function is slow. Both async managers go through the same scenario.
 */
package com.linecorp.game.cache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesPersistAcrossInstances() throws Exception {
        CacheManager first = new SafeCacheManager(context);
        // An absent key reads as null, not as an exception.
        assertNull(first.readLocalCachingData("k", String.class));
        first.writeLocalCachingData("k", "v");
        assertEquals("v", first.readLocalCachingData("k", String.class));
        // A second instance sees the value only after sync().
        first.sync();
        assertEquals("v", new SafeCacheManager(context).readLocalCachingData("k", String.class));
    }

    static class Score {
        int best;
    }

    /** Gson refuses a class that declares a field its superclass has too. */
    static class Unwritable extends Score {
        int best;
    }

    @Test(timeout = 60000)
    public void asyncManagersWriteChangesClearsAndGoOnAfterAFailure() throws Exception {
        // The first round runs AsyncCacheManager and the second AsyncSqlCacheManager.
        for (int i = 0; i < 2; i++) {
            CacheManager cache = i == 0 ? new AsyncCacheManager(context) : new AsyncSqlCacheManager(context);
            Score score = new Score();
            cache.writeLocalCachingData("score", score);
            cache.writeLocalCachingData("gone", "x");
            cache.sync();
            // The object is changed after it was written and then written again, so the new
            // instance must see best 7.
            score.best = 7;
            cache.writeLocalCachingData("score", score);
            // Writing null removes the key, and the read right after already returns null.
            cache.writeLocalCachingData("gone", null);
            assertNull(cache.readLocalCachingData("gone", String.class));
            // This write can't be serialized, and the write after it must still reach the store.
            cache.writeLocalCachingData("bad", new Unwritable());
            cache.writeLocalCachingData("after", "kept");
            cache.sync();
            CacheManager again = i == 0 ? new AsyncCacheManager(context) : new AsyncSqlCacheManager(context);
            assertEquals(7, again.readLocalCachingData("score", Score.class).best);
            assertNull(again.readLocalCachingData("gone", String.class));
            assertEquals("kept", again.readLocalCachingData("after", String.class));
        }
    }

    @Test
    public void callFunctionGivesFreshValueElseCached() throws Exception {
        CacheHelper helper = new CacheHelper(new SafeCacheManager(context), 300);
        final BlockingQueue<String> called = new ArrayBlockingQueue<String>(2);
        CacheHelper.CacheHelperCallback<String> clbk = called::add;

        // The first call returns the function's value, and the callback gets the same value.
        assertEquals("fresh", helper.callFunction("key", String.class, () -> "fresh", clbk));
        assertEquals("fresh", called.poll(2, TimeUnit.SECONDS));

        // The function sleeps a second, so the cached "fresh" is returned and the callback gets
        // "late" afterwards.
        assertEquals("fresh", helper.callFunction("key", String.class, () -> {
            Thread.sleep(1000);
            return "late";
        }, clbk));
        assertEquals("late", called.poll(3, TimeUnit.SECONDS));
    }
}
