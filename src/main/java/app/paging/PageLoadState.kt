package app.paging

/**
 * What one page load came to: a first page, everything loaded, data received.
 */
data class PageLoadState(val isRefresh: Boolean, val allLoaded: Boolean, val successWithData: Boolean)
