package tv.vhx.util.download.manager

/** The download manager's own errors. */
object Exceptions {
    class InvalidStateException(message: String) : IllegalStateException(message)

    /** Downloads need a signed-in user. */
    class AuthenticationException : Exception("Sign in to download")

    /** The video has no file to download. */
    class FileNotFoundException : Exception("No file to download")
}
