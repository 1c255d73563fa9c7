package tv.vhx

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.BoolRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import io.branch.referral.Branch
import tv.vhx.support.ContactSupportActivity
import tv.vhx.util.SwitchAPIEndpointEmailChecker
import tv.vhx.util.download.ConnectivityHelper
import tv.vhx.util.download.manager.DLManager

/** The app's Application: holds the application context for code that has no other. */
class VHXApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // The splash reads Branch.getInstance() when it is created.
        Branch.getAutoInstance(this)
        // Offline downloads: started with the app, checked again whenever a screen comes back.
        ConnectivityHelper.init(this)
        DLManager.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = DLManager.onResume()
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    override fun onTerminate() {
        DLManager.onTerminate()
        super.onTerminate()
    }

    companion object {
        @JvmStatic
        lateinit var context: Context
            private set

        /** The TV app's stored settings and sign-in state. */
        @JvmStatic
        val preferences: VHXPreferences get() = VHXPreferences(context)

        @get:JvmName("res")
        val res: Resources get() = context.resources

        @JvmStatic
        fun getRes(): Resources = res

        fun getString(@StringRes stringRes: Int): String = context.getString(stringRes)

        fun getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

        @JvmStatic
        fun getBoolean(@BoolRes boolRes: Int): Boolean = res.getBoolean(boolRes)

        @JvmStatic
        val uiHandler: Handler get() = Handler(Looper.getMainLooper())

        @JvmStatic
        val version: String get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        /** True while the API base URL is the QA server's. */
        @get:JvmName("usingQaServer")
        val isUsingQaServer: Boolean get() = preferences.baseUrl == SwitchAPIEndpointEmailChecker.QA_URL

        @JvmStatic
        fun isUsingQaServer(): Boolean = isUsingQaServer

        @JvmStatic
        fun showToast(text: CharSequence) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()

        @JvmStatic
        fun showToast(@StringRes textRes: Int) = showToast(getString(textRes))

        /** Forgets the signed-in user. */
        @JvmStatic
        fun signOut() = preferences.clearUser()

        /** Opens the contact-support form. */
        @JvmStatic
        fun openZendeskRequestActivity(context: Context) = context.startActivity(Intent(context, ContactSupportActivity::class.java))

        /** Starts the given activity's screen afresh in a new task, closing the current one. */
        @JvmStatic
        fun restart(activity: Activity) {
            activity.startActivity(Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            activity.finish()
        }
    }
}
