/*
 * DRM details read from JSON by Gson, with the Widevine block embedded as Room columns.
 */
package tv.vhx.api.models.video

import androidx.room.Embedded

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.Link

data class DrmInfo(
    @SerializedName("merchant")
    var merchant: String? = null,
    @Embedded
    @SerializedName("widevine")
    var widevine: Widevine? = null,
    @SerializedName("asset_id")
    var assetId: String? = null
) {
    /**
     * Null when widevine, its links or the license link is missing.
     */
    val license: String? get() = widevine?.links?.license?.href
}
