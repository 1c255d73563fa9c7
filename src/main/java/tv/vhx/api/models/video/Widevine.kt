/*
 * Widevine section of the DRM data, with its links embedded for Room.
 */
package tv.vhx.api.models.video

import androidx.room.Embedded

import com.google.gson.annotations.SerializedName

data class Widevine(
    @Embedded
    @SerializedName("_links")
    var links: WidevineLinks? = null
)
