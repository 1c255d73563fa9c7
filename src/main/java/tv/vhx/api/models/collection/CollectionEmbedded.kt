/*
 * Stores the embedded data of a collection as a Room row in collections_embedded, keyed by
 * collectionId. Gson fills trailer from JSON. Room ignores trailer and extraFiles, so only
 * trailerId survives a save and reload.
 */
package tv.vhx.api.models.collection

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.video.Video

@Entity(tableName = "collections_embedded")
data class CollectionEmbedded (
    @SerializedName("trailer") @Ignore var trailer: Video? = null,
    @PrimaryKey
    var collectionId: Long = 0,
    var trailerId: Long = 0,
    @Ignore var extraFiles: List<ExtraFile> = emptyList()
) {
    /**
     * Empty only when no trailer id is stored and no trailer object is attached; for example,
     * trailerId 0 with a parsed trailer is not empty.
     */
    fun isEmpty(): Boolean {
        return trailerId == 0L && trailer == null
    }
}
