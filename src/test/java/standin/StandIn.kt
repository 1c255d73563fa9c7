package standin

/** Starts the stand-in server once for the test JVM and points the app's hosts at it (system property "app.host"). */
object StandIn {
    val server: StandInServer by lazy { StandInServer.start().also { System.setProperty("app.host", it.url()) } }
    val url: String get() = server.url()
}
