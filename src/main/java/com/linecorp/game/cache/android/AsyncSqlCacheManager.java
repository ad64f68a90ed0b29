/*
 * The same two-layer cache as the SharedPreferences version, but persisted in a SQLite table of
 * key and JSON text rows opened through CacheDBHelper. Writes go to the 60-second in-memory cache
 * and a pending map, and a writer thread started in the constructor flushes the pending map every
 * 5 seconds inside one transaction, replacing any existing row per key. Reads check memory, then
 * query the row by key and parse it with Gson. Locks on interned keys keep each key's read and
 * write steps from interleaving, and sync blocks until a writer pass completes.
 */
package com.linecorp.game.cache.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AsyncSqlCacheManager implements CacheManager {

    private static final String TAG = "AsyncSqlCacheManager";
    private static final int IN_MEMORY_CACHE_EXPIRE_DELAY_s = 60;
    private static final int ASYNC_WRITER_PERIOD_s = 5;

    private SQLiteDatabase db;
    private static final String TABLE_NAME = "kvstore";
    private static final String KEY_COLUMN = "key";
    private static final String VALUE_COLUMN = "value";
    /**
     * Reads fetch only the value column, so the cursor's column 0 is the JSON text.
     */
    private static final String[] PROJECTION = {
            VALUE_COLUMN
    };
    /**
     * Bound with the cache key as its one argument, so keys need no escaping.
     */
    private static final String PK_WHERE_CLAUSE = KEY_COLUMN + " = ?";
    private static final String LocalCachingDataPrefix = "LocalCacheManager";

    private final Cache<String, Object> inmem_cache = CacheBuilder.newBuilder().expireAfterAccess(IN_MEMORY_CACHE_EXPIRE_DELAY_s, TimeUnit.SECONDS).build();
    private final Cache<String, Object> waiting_write = CacheBuilder.newBuilder().build();
    private Object signal_safe_point = new Object();
    /** Writer passes ended, guarded by signal_safe_point. */
    private long passes = 0;

    @Nonnull
    private Gson gson = new Gson();

    AsyncSqlCacheManager(Context context) {
        LGEnsure.logParams(TAG, "new AsyncSqlCacheManager", "context", context);

        // getWritableDatabase creates the table on first use through CacheDBHelper.onCreate; the
        // handle is shared by callers and the writer thread.
        this.db = new CacheDBHelper(context).getWritableDatabase();

        new AsyncCacheWriterThread().start();
    }

    @Override
    @Nullable
    public <T> T readLocalCachingData(String cacheKey, Class<T> clazz) {
        final String key = makeCacheKey(cacheKey);
        // The interned key makes equal keys one lock object, so a read cannot interleave with a
        // write of the same key.
        synchronized (key) { // [memo] assign unique_string to key
            Object response = null;
            Object cached = inmem_cache.getIfPresent(key);
            if (cached != null) {
                Log.d(TAG, "read through in memory cache for key: " + key);
                // JsonNull marks a stored null and is returned as null without a query.
                response = cached != JsonNull.INSTANCE ? clazz.cast(cached) : null;
            }
            else {
                Log.d(TAG, "read through sqlite db for key: " + key);

                String[] where_clause_args = {key};
                // The key column is the primary key, so at most one row matches.
                Cursor c = db.query(TABLE_NAME, PROJECTION, PK_WHERE_CLAUSE, where_clause_args, null, null, null);

                String text = "";
                try {
                    if (c.moveToFirst()) {
                        // No row leaves text empty and a NULL column gives null; both end as a
                        // null result.
                        text = c.getString(0);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading it throws.
                    c.close();
                }

                if (text != null && text.length() > 0) {
                    try {
                        response = gson.fromJson(text, clazz);
                    }
                    catch (JsonSyntaxException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                // Null results are not cached, so a missing key queries the database on every
                // call.
                if (response != null) {
                    inmem_cache.put(key, response);
                }
            }
            return (T)response;
        }
    }

    @Override
    public <T> void writeLocalCachingData(String cacheKey, @Nullable T towrite) {
        final String key = makeCacheKey(cacheKey);
        synchronized (key) { // [memo] assign unique_string to key
            Object from_cache = inmem_cache.getIfPresent(key);
            // A null is kept as JSON null, which reads back as null. Skips writes equal to the
            // cached value, but not the cached object itself, which the caller may have changed.
            Object value = towrite != null ? towrite : JsonNull.INSTANCE;
            if (from_cache != null && from_cache != value && value.equals(from_cache)) {
                return ;
            }

            inmem_cache.put(key, value);

            // The writer thread copies and clears this map under the same monitor.
            synchronized(waiting_write) {
                waiting_write.put(key, value);
            }
        }
    }

    private String makeCacheKey(String key) {
        // For example key friends gives LocalCacheManager_friends, the same form AsyncCacheManager
        // uses.
        return (LocalCachingDataPrefix + "_" + key).intern();
    }

    @Override
    public void sync() throws InterruptedException {
        // Waits for the pass counter to move past the value seen here; the loop guards against
        // spurious wakeups.
        synchronized (signal_safe_point) {
            long pass = passes;
            while (pass == passes) {
                signal_safe_point.wait();
            }
        }
    }

    private class AsyncCacheWriterThread extends Thread {
        private static final String TAG = AsyncSqlCacheManager.TAG + "#AsyncWriter";

        private final Gson gson = new Gson();

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            while (true) {
                try {
                    sleep(ASYNC_WRITER_PERIOD_s*1000);
                }
                catch (InterruptedException e) {}

                // copy waiting_write cache map
                Map<String, Object> view;
                synchronized (waiting_write) {
                    // Snapshot and clear in one locked step, so a concurrent write lands in the
                    // next batch rather than being lost.
                    view = ImmutableMap.copyOf(waiting_write.asMap());
                    waiting_write.invalidateAll();
                }

                // An empty batch opens no transaction but still counts as a pass below.
                if(view.size() != 0) {
                    db.beginTransaction();
                    // start writing to the sqlite db
                    for (Map.Entry<String, Object> e : view.entrySet()) {
                        String key = e.getKey();
                        Object towrite = e.getValue();

                        // Skips a key rewritten since the snapshot; its newer value is flushed
                        // next pass.
                        if (waiting_write.getIfPresent(key) != null) {
                            Log.d(TAG, "skipping writing cache for key: " + key + " (new value appeared)");
                            continue;
                        }

                        Log.d(TAG, "writing cache for key: " + key);

                        try {
                            String text = gson.toJson(towrite);
                            Log.i(TAG, "value key:" + key);
                            ContentValues cv = new ContentValues();
                            cv.put(KEY_COLUMN, key);
                            cv.put(VALUE_COLUMN, text);
                            // CONFLICT_REPLACE replaces the row for an existing key, so each write
                            // is an upsert.
                            db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        } catch (SQLiteFullException ex) {
                            // A full disk is only logged and the loop moves on to the next key.
                            Log.i(TAG, "SQLiteFullException:" + ex.toString());
                        } catch (RuntimeException ex) {
                            Log.e(TAG, "failed to write cache for key: " + key, ex);
                        }
                    }
                    // Commits the whole batch at once, including rows skipped or lost to a full
                    // disk or to an error.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }

                synchronized (signal_safe_point) {
                    // Counts the pass and wakes all threads waiting in sync.
                    passes++;
                    signal_safe_point.notifyAll();
                }
            }
        }
    }


    /**
     * Manages lgc-cache.db; SQLiteOpenHelper calls onCreate for a new file and onUpgrade when
     * DATABASE_VERSION is raised above the stored version.
     */
    static class CacheDBHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "lgc-cache.db";
        public static final int DATABASE_VERSION = 1;

        public CacheDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With the constants above this runs CREATE TABLE kvstore ( key TEXT PRIMARY KEY,
            // value TEXT).
            String sql = MessageFormat.format(
                    "CREATE TABLE {0} ( {1} TEXT PRIMARY KEY, {2} TEXT)",
                    TABLE_NAME,
                    KEY_COLUMN,
                    VALUE_COLUMN);
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every cached row and recreates an empty table.
            String sql = MessageFormat.format("DROP TABLE IF EXISTS {0}", TABLE_NAME);
            db.execSQL(sql);
            onCreate(db);
        }
    }
}
