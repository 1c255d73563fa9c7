package com.garvilix.player.cast

import com.google.android.gms.cast.framework.media.ImagePicker

/** Picks the image the Cast notification and controllers show for a media item (the framework's choice). */
class MediaImagePicker : ImagePicker()
