package com.quanolin.app

// Bound reference to ApiClient.reorderWatchlistTags, adapted to a Unit-returning callback.
private fun reorderWatchlistTagsReference(api: ApiClient): suspend (List<String>) -> Unit = api::reorderWatchlistTags
