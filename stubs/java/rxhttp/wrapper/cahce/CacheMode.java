package rxhttp.wrapper.cahce;

// Stand-in for RxHttp's CacheMode (not served; the package name "cahce" is the library's own).
public enum CacheMode {
    /** Read the cache only when the network request fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
