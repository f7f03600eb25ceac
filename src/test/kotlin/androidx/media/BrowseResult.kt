package androidx.media

/** Keeps what a MediaBrowserServiceCompat sends, as the browser connection would receive it. */
class BrowseResult<T> : MediaBrowserServiceCompat.Result<T>("test") {
    var sent: T? = null

    override fun onResultSent(result: T?) {
        sent = result
    }
}
