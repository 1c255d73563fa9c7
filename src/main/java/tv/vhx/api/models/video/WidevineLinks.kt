/*
 * Link set under the Widevine _links key; DrmInfo.license reads the href of license.
 */
package tv.vhx.api.models.video

import androidx.room.Embedded

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.Link

data class WidevineLinks(
    @Embedded
    @SerializedName("license")
    var license: Link? = null
)
