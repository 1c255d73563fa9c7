/*
 * Opens and connects a URLConnection inside an RxJava step, so a failed connect ends up as an
 * error signal in the stream.
 */
package tv.vhx.util.download.manager

import io.reactivex.functions.Function
import java.net.URL
import java.net.URLConnection

internal object HandleExceptionsUrlConnector : Function<URL, URLConnection> {
    override fun apply(url: URL) = url.openConnection().apply { connect() }
}
