/*
 * Runs the app's subscription flow: sign-in, account and subscription status checks, purchases,
 * restores and free accounts go through one SubscriptionClient, while Google Play listings and
 * buying go to the injected handler. Each server reply becomes a Result holding a small enum, or
 * NetworkError when the client reports neither Success nor Failed. Successful replies write the
 * email, customer, OAuth token and related details into VHXApplication.preferences, and later
 * calls read them back. The manager keeps at most one AuthenticationStatusThread reference and
 * cancels the old thread before starting another. destroy cancels that thread and calls onDestroy
 * on the billing handler.
 */
package tv.vhx.api.subscription

import android.content.Context

import androidx.appcompat.app.AlertDialog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.Customer
import tv.vhx.api.models.User
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.api.models.subscription.SubscriptionAuthentication
import tv.vhx.api.models.subscription.SubscriptionBilling
import tv.vhx.api.models.subscription.SubscriptionPurchase
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.GooglePlaySubscriptionHandler
import tv.vhx.inapp.InAppManager
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.ui.subscription.SubscriptionStep
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Branded
import tv.vhx.util.Device

class SubscriptionManager(val context: Context, private val googlePlaySubscriptionHandler: GooglePlaySubscriptionHandler) {

    /**
     * Built once with Branded.id and shared by every server call below.
     */
    private val client = SubscriptionClient(context, Branded.id)

    /**
     * Null until startCheckingAuthenticationStatus first runs; cancelling never clears it, so
     * every later start goes through cancel.
     */
    private var authenticationStatusThread: AuthenticationStatusThread? = null

    /**
     * A successful sign-in stores the email, so later isSubscriber calls skip fetching the current
     * user.
     */
    fun authenticate(subscriptionUser: SubscriptionUser, callback: (Result<AuthenticationResult>) -> Unit) {
        client.authenticate(subscriptionUser.asSubscriptionAuthentication(), authenticateCallback(callback, subscriptionUser))
    }

    /**
     * With a stored email this goes straight to the email check and returns null. Without one it
     * fetches the current user, stores it as userDetails, and then checks that user's email on the
     * main thread.
     */
    fun isSubscriber(callback: (Result<SubscriptionStatusResult>) -> Unit): Disposable? {
        val email = VHXApplication.preferences.getUserEmail(null)
        if (email == null) {
            return client.checkSubscriptionStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<User> {
                        VHXApplication.preferences.userDetails = it
                        isSubscriber(it.email, callback)
                    }, subscriberErrorConsumer(callback))
        } else {
            isSubscriber(email, callback)
        }

        // Only the fetch path returns something a caller can dispose.
        return null
    }

    /**
     * Any successful account lookup is reported as ACTIVE, even though no subscription is
     * inspected. A 404 gives NONE and any other HTTP failure gives UNKNOWN.
     */
    fun hasAccount(email: String, callback: (Result<SubscriptionStatusResult>) -> Unit) {
        client.checkAccountStatus(email, hasAccountCallback(callback))
    }

    fun isSubscriber(email: String, callback: (Result<SubscriptionStatusResult>) -> Unit) {
        client.checkSubscriptionStatus(email, isSubscriberCallback(callback))
    }

    /**
     * The Single.just(true) only starts the chain and flatMap ignores its value. For example, with
     * a stored email and a customer subscribed to Branded.id the result is ACTIVE. No schedulers
     * are set here, unlike the callback version.
     */
    fun isSubscriber(): Single<SubscriptionStatusResult> {
        val email = VHXApplication.preferences.getUserEmail(null)

        return (if (email == null) {
            client.checkSubscriptionStatus().doOnSuccess { VHXApplication.preferences.userDetails = it }
        } else { Single.just(true) })
                // Without a stored email, the freshly fetched user supplies it
                .flatMap { client.checkSubscriptionStatus(email ?: (it as User).email) }
                .map {
                    // The customer is cached whether or not it holds a subscription.
                    VHXApplication.preferences.customer = it
                    if (it.hasSubscriptionFor(Branded.id)) { SubscriptionStatusResult.ACTIVE } else { SubscriptionStatusResult.NEED_RENEW }
                }
                .onErrorReturn {
                    if (it is HttpException && it.code() == 404) {
                        SubscriptionStatusResult.NONE
                    } else {
                        // Rethrowing inside onErrorReturn passes every non-404 error on to the
                        // subscriber.
                        throw it
                    }
                }
    }

    /**
     * The billing data is the Play purchase's package name, product id and token. A success signs
     * the user in through parsePurchaseResponse.
     */
    fun purchase(subscriptionUser: SubscriptionUser, purchaseData: PurchaseData, callback: (Result<PurchaseResult>) -> Unit) {
        client.purchase(SubscriptionPurchase.forPurchasing(subscriptionUser, purchaseData.billingFromPurchaseData())) {
            callback(parsePurchaseResponse(it))
        }
    }

    fun createFreeAccount(subscriptionUser: SubscriptionUser, callback: (Result<PurchaseResult>) -> Unit) {
        client.purchase(SubscriptionPurchase.forFreeAccount(subscriptionUser)) {
            callback(parsePurchaseResponse(it))
        }
    }

    /**
     * Looks up an existing customer by an earlier Play purchase's billing. Because the reply is
     * parsed like a purchase, finding one signs that customer in.
     */
    fun restore(purchaseData: PurchaseData, callback: (Result<PurchaseResult>) -> Unit) {
        client.findCustomerByBilling(SubscriptionPurchase.forRestoring(purchaseData.billingFromPurchaseData())) {
            callback(parsePurchaseResponse(it))
        }
    }

    /**
     * A failure, a network error or a success with no body all yield null.
     */
    fun getPurchaseEmail(purchaseData: PurchaseData, callback: (String?) -> Unit) {
        return client.findCustomerByBilling(SubscriptionPurchase.forRestoring(purchaseData.billingFromPurchaseData())) {
            when (it) {
                is SubscriptionClient.RequestResult.Success -> callback(it.value?.email)
                else -> callback(null)
            }
        }
    }

    /**
     * Makes one status request and passes the raw RequestResult through unchanged.
     */
    fun checkAuthenticationStatus(subscriptionUser: SubscriptionUser, statusURI: String, callback: (SubscriptionClient.RequestResult<OAuthToken>) -> Unit) {
        client.checkAuthenticationStatus(subscriptionUser.asSubscriptionAuthentication(), statusURI, callback)
    }

    fun getSubscriptions(callback: (InAppManager.RequestResult<List<Subscription>>) -> Unit) {
        googlePlaySubscriptionHandler.getSubscriptions(callback)
    }

    fun getPurchases(callback: (InAppManager.RequestResult<List<PurchaseData>>) -> Unit) {
        googlePlaySubscriptionHandler.getPurchases { callback(it) }
    }

    fun buy(subscriptionId: String, paymentListener: PaymentListener) {
        googlePlaySubscriptionHandler.buy(subscriptionId, paymentListener)
    }

    /**
     * A 401 maps to UNAUTHORIZED and every other HTTP failure maps to FAILED. Nothing here
     * produces MAGIC_LINK.
     */
    private fun authenticateCallback(callback: (Result<AuthenticationResult>) -> Unit, subscriptionUser: SubscriptionUser): (SubscriptionClient.RequestResult<*>) -> Unit = {
        when (it) {
            is SubscriptionClient.RequestResult.Success -> {
                VHXApplication.preferences.userEmail = subscriptionUser.email
                callback(Result.Completed(AuthenticationResult.SUCCESS))
            }
            is SubscriptionClient.RequestResult.Failed -> callback(Result.Completed(
                    if (it.error.response?.code() == 401) AuthenticationResult.UNAUTHORIZED else AuthenticationResult.FAILED
            ))
            else -> callback(Result.NetworkError())
        }
    }

    /**
     * The throwable is dropped, so any failure fetching the user is reported as a network error.
     */
    private fun subscriberErrorConsumer(callback: (Result<SubscriptionStatusResult>) -> Unit): Consumer<Throwable> = Consumer {
        callback(Result.NetworkError())
    }

    private fun hasAccountCallback(callback: (Result<SubscriptionStatusResult>) -> Unit): (SubscriptionClient.RequestResult<*>) -> Unit = {
        when (it) {
            is SubscriptionClient.RequestResult.Success -> callback(Result.Completed(SubscriptionStatusResult.ACTIVE))
            is SubscriptionClient.RequestResult.Failed -> callback(Result.Completed(
                    if (it.error.response?.code() == 404) SubscriptionStatusResult.NONE else SubscriptionStatusResult.UNKNOWN
            ))
            else -> callback(Result.NetworkError())
        }
    }

    /**
     * A success with no body gives UNKNOWN and stores no customer. A customer without a
     * subscription for Branded.id gives NEED_RENEW.
     */
    private fun isSubscriberCallback(callback: (Result<SubscriptionStatusResult>) -> Unit): (SubscriptionClient.RequestResult<Customer>) -> Unit = {
        when (it) {
            is SubscriptionClient.RequestResult.Success -> {
                val customer = it.value
                if (customer == null) {
                    callback(Result.Completed(SubscriptionStatusResult.UNKNOWN))
                } else {
                    VHXApplication.preferences.customer = customer
                    callback(Result.Completed(
                            if (customer.hasSubscriptionFor(Branded.id)) SubscriptionStatusResult.ACTIVE else SubscriptionStatusResult.NEED_RENEW
                    ))
                }
            }
            is SubscriptionClient.RequestResult.Failed -> callback(Result.Completed(
                    if (it.error.response?.code() == 404) SubscriptionStatusResult.NONE else SubscriptionStatusResult.UNKNOWN
            ))
            else -> callback(Result.NetworkError())
        }
    }

    /**
     * On success every preference below is overwritten, with null if the body is missing. The user
     * id comes from the X-User-Id response header rather than the body. For example, a 402 gives
     * PAYMENT_REQUIRED, and a failure without a response code gives UNKNOWN_ERROR.
     */
    private fun parsePurchaseResponse(it: SubscriptionClient.RequestResult<CustomerWithOAuth>): Result<PurchaseResult> {
        return when (it) {
            is SubscriptionClient.RequestResult.Success -> {
                val customer = it.value
                VHXApplication.preferences.privateOAuthToken = customer?.oAuthToken
                VHXApplication.preferences.userId = it.headers?.get("X-User-Id")
                VHXApplication.preferences.userName = customer?.name
                VHXApplication.preferences.userEmail = customer?.email
                Result.Completed(PurchaseResult.SUCCESS)
            }
            is SubscriptionClient.RequestResult.Failed -> {
                Result.Completed(
                        when (it.error.response?.code()) {
                            404 -> PurchaseResult.NOT_FOUND
                            402 -> PurchaseResult.PAYMENT_REQUIRED
                            else -> PurchaseResult.UNKNOWN_ERROR
                        }
                )
            }
            else -> Result.NetworkError()
        }
    }

    /**
     * Combines the user's credentials with the brand's client id and secret.
     */
    private fun SubscriptionUser.asSubscriptionAuthentication(): SubscriptionAuthentication {
        return SubscriptionAuthentication(email, password, Branded.clientId, Branded.clientSecret)
    }

    /**
     * Copies the package name, product id and purchase token from the Play purchase.
     */
    private fun PurchaseData.billingFromPurchaseData(): SubscriptionBilling {
        return SubscriptionBilling(packageName, productId, purchaseToken)
    }

    /**
     * When a thread already exists, the replacement is created and started only from the callback
     * passed to cancel, not right away.
     */
    fun startCheckingAuthenticationStatus(subscriptionUser: SubscriptionUser, statusURI: String, callback: (Boolean) -> Unit) {
        authenticationStatusThread.let {
            if (it == null) {
                authenticationStatusThread = AuthenticationStatusThread(this, subscriptionUser, statusURI, callback).apply { start() }
            } else {
                it.cancel {
                    authenticationStatusThread = AuthenticationStatusThread(this, subscriptionUser, statusURI, callback).apply { start() }
                }
            }
        }
    }

    /**
     * Cancels with an empty callback and leaves the field pointing at the cancelled thread.
     */
    fun stopCheckingAuthentication() {
        authenticationStatusThread?.cancel {}
    }

    fun destroy() {
        authenticationStatusThread?.cancel {}
        googlePlaySubscriptionHandler.onDestroy()
    }

    /**
     * The step is serialized into preferences so the flow can resume later.
     */
    fun setCurrentSubscriptionStep(value: SubscriptionStep<out AbstractStepView>) {
        VHXApplication.preferences.subscriptionStep = value.serialize()
    }

    /**
     * If nothing is stored, or the stored data does not parse into a step, the flow restarts at
     * Start.
     */
    fun getCurrentSubscriptionStep(): SubscriptionStep<out AbstractStepView> {
        return SubscriptionStep.SerializedStep.fromJson(VHXApplication.preferences.subscriptionStep)?.parseStep(this)
                ?: SubscriptionStep.Start(this)
    }

    /**
     * NetworkError carries no value. Completed's value is nullable, though every use here passes a
     * non-null enum.
     */
    sealed class Result<out T> {
        class NetworkError<out T> : Result<T>()
        class Completed<out T>(val value: T?) : Result<T>()
    }

    enum class AuthenticationResult {
        SUCCESS, MAGIC_LINK, UNAUTHORIZED, FAILED
    }

    enum class PurchaseResult {
        SUCCESS, PAYMENT_REQUIRED, NOT_FOUND, UNKNOWN_ERROR
    }

    /**
     * ACTIVE means a customer with a subscription for Branded.id, and NEED_RENEW means a customer
     * without one. NONE comes from a 404, and UNKNOWN from other failures or an empty body.
     */
    enum class SubscriptionStatusResult {
        ACTIVE, NEED_RENEW, UNKNOWN, NONE
    }

    companion object {
        /**
         * action runs from the dismiss listener, so it fires however the dialog closes, not only
         * from the button.
         */
        fun showSubscriptionExpiredMessage(context: Context, action: () -> Unit = {}) {
            when (Device.type) {
                Device.Type.TV -> {
                    // On TV the dialog is shown only from TvHomeActivity. From any other context
                    // nothing is shown and action is never invoked. The button only dismisses the
                    // dialog, which runs action through the dismiss listener.
                    if (context is TvHomeActivity) {
                        TvFullScreenDialog()
                                .setTitle(R.string.subscription_expired_sign_in_only)
                                .setupCancelButton(R.string.info_dialog_dismiss, null)
                                .setOnDismissListener { action.invoke() }
                                .show(context.supportFragmentManager)
                    }
                }
                else -> {
                    // The dismiss button has no click handler of its own and only closes the
                    // dialog.
                    AlertDialog.Builder(context, R.style.ThemedDialog)
                            .setMessage(R.string.subscription_expired_sign_in_only)
                            .setPositiveButton(R.string.info_dialog_dismiss, null)
                            .setOnDismissListener { action.invoke() }
                            .show()
                }
            }
        }
    }
}
