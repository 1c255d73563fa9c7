package tv.vhx.api.client.local.video.files

import androidx.room.Dao

/** The video files table. */
@Dao
interface VideoFileDao
