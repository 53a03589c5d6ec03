package app.observatory

import app.route.ItemCollection
import app.zenrevio.Coordinates3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CatalogLoader {

    /**
     * Always returns a fresh, empty ItemCollection; coords is never read.
     */
    suspend fun loadCatalog(coords: Coordinates3): ItemCollection {
        val items = ItemCollection()

        // Switches to the default dispatcher without loading anything into the collection
        withContext(Dispatchers.Default) {
        }

        return items
    }
}
