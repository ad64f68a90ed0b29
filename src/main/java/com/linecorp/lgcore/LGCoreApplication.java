package com.linecorp.lgcore;

import android.app.Application;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.cache.android.CacheModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dagger.ObjectGraph;
import jp.line.android.sdk.LineSdkContextManager;

/**
 * The app's Application: the SDK's object graph (with the cache), the registry of the parts a
 * login builds, and the LINE SDK set up at start.
 */
public class LGCoreApplication extends Application {
    private ObjectGraph objectGraph;
    /**
     * Concurrent, as parts may be saved and loaded from several threads; saving a null value
     * throws NullPointerException.
     */
    private final Map<Class<?>, Object> registry = new ConcurrentHashMap<Class<?>, Object>();

    /** A graph extended with more modules. */
    public static final class Graph {
        private final ObjectGraph graph;

        Graph(ObjectGraph graph) {
            this.graph = graph;
        }

        public <T> T daggerGet(Class<T> type) {
            return graph.get(type);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before preloadLoginData, which takes the CacheManager from this graph.
        objectGraph = ObjectGraph.create(new CacheModule(this));
        LGCore.preloadLoginData(objectGraph.get(CacheManager.class));
        LineSdkContextManager.initialize(this);
    }

    public <T> T daggerGet(Class<T> type) {
        return objectGraph.get(type);
    }

    /** The base graph plus the given modules; each call starts again from the base graph. */
    public Graph extendObjectGraph(Object... modules) {
        return new Graph(objectGraph.plus(modules));
    }

    public <T> void save(Class<T> type, T value) {
        registry.put(type, value);
    }

    /**
     * @throws IllegalStateException when nothing was saved under the type
     */
    public <T> T load(Class<T> type) {
        Object value = registry.get(type);
        // The map cannot hold null, so null here always means nothing was saved.
        if (value == null) {
            throw new IllegalStateException(type.getName() + " is not available");
        }
        return type.cast(value);
    }
}
