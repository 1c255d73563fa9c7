package tv.vhx

import android.app.Application
import android.content.Context
import io.branch.referral.Branch

/** The app's Application: holds the application context for code that has no other. */
class VHXApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // The splash reads Branch.getInstance() when it is created.
        Branch.getAutoInstance(this)
    }

    companion object {
        @JvmStatic
        lateinit var context: Context
            private set
    }
}
