/*
 * Supplies data sources that each wrap a fresh source from the base factory, handing them the
 * application context and the optional transfer listener.
 */
package com.valrebex.player.core

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.TransferListener

class IgnoringMissingSegmentsDataSourceFactory(
    context: Context,
    private val listener: TransferListener<in DataSource>?,
    private val baseDataSourceFactory: DataSource.Factory
) :
    DataSource.Factory {
    private val context: Context =
        context.applicationContext

    /**
     * Every call asks the base factory for a new source, so no instance is shared between returned
     * sources.
     */
    override fun createDataSource(): IgnoreMissingSegmentsDataSource {
        return IgnoreMissingSegmentsDataSource(
            context,
            listener,
            baseDataSourceFactory.createDataSource()
        )
    }
}
