package rxhttp;

import java.io.File;

import rxhttp.wrapper.cahce.CacheMode;

// Stand-in for RxHttp's RxHttpPlugins (not served): the cache settings are accepted; this stand-in
// keeps no response cache, so every request goes to the network.
public final class RxHttpPlugins {

    private RxHttpPlugins() {
    }

    public static void setCache(File directory, long maxSize, CacheMode cacheMode) {
    }

    public static void setExcludeCacheKeys(String... keys) {
    }
}
