package tv.vhx.api.client.local.video.playstate

import androidx.room.Dao

/** The play states table. */
@Dao
interface PlayStateDao
