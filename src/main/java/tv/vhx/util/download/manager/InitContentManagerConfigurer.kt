/*
 * Sets up a Kaltura ContentManager with one download at a time and a state listener, then starts
 * it. Once it has started, the instance held at construction is pushed to DLManager's started
 * publisher.
 */
package tv.vhx.util.download.manager

import com.kaltura.dtg.ContentManager

internal class InitContentManagerConfigurer(private val contentManager: ContentManager) : ((ContentManager) -> Unit) {

    override fun invoke(manager: ContentManager) {
        manager.settings.maxConcurrentDownloads = 1
        // The listener is registered before start is called.
        manager.addDownloadStateListener(VimeoDownloadStateListener(DLManager.DLManagerProvider()))
        manager.start(object : ContentManager.OnStartedListener {
            override fun onStarted() = DLManager.contentManagerStartedPublisher.onNext(contentManager)
        })
    }
}
