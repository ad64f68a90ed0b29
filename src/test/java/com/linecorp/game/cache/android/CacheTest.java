package com.linecorp.game.cache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.linecorp.game.commons.android.AES128;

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

    interface Maker {
        CacheManager make();
    }

    @Test
    public void valuesPersistAcrossInstances() throws Exception {
        Maker[] makers = { () -> new SafeCacheManager(context), () -> new AsyncCacheManager(context),
                () -> new AsyncSqlCacheManager(context) };
        for (Maker maker : makers) {
            CacheManager first = maker.make();
            String name = first.getClass().getSimpleName();
            assertNull(name, first.readLocalCachingData("k-" + name, String.class));
            first.writeLocalCachingData("k-" + name, "v-" + name);
            assertEquals(name, "v-" + name, first.readLocalCachingData("k-" + name, String.class));
            first.sync();
            assertEquals(name, "v-" + name, maker.make().readLocalCachingData("k-" + name, String.class));
        }
    }

    @Test
    public void callFunctionGivesFreshValueElseCached() throws Exception {
        CacheHelper helper = new CacheHelper(new SafeCacheManager(context), 300);
        final BlockingQueue<String> called = new ArrayBlockingQueue<String>(2);
        CacheHelper.CacheHelperCallback<String> clbk = called::add;

        assertEquals("fresh", helper.callFunction("key", String.class, () -> "fresh", clbk));
        assertEquals("fresh", called.poll(2, TimeUnit.SECONDS));

        assertEquals("fresh", helper.callFunction("key", String.class, () -> {
            Thread.sleep(1000);
            return "late";
        }, clbk));
        assertEquals("late", called.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void aes128RoundTripsAndBuildsKeys() throws Exception {
        String sealed = AES128.encrypt(context, 75007600, "t123,token");
        assertEquals("t123,token", AES128.decrypt(context, 75007600, sealed));
        assertEquals("abcabcabcabcabca", AES128.generate16ByteKey("abc"));
        assertEquals("0123456789abcdef", AES128.generate16ByteKey("0123456789abcdefXYZ"));
    }
}
