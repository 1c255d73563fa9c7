/*
 * Models the subscription and sign-in flow as a chain of steps, each a subclass of the sealed
 * SubscriptionStep that builds its own step view on first read and turns that view's events into
 * SubscriptionManager calls or navigation. Each step holds the step it was opened from, and that
 * previousStep chain drives back navigation and serialization. Navigation goes out through one
 * onNavigationCallback, which goNext hands to each new step and the setter pushes down the whole
 * chain, so any step can emit Next, Back or Finish. serialize turns the chain into nested JSON,
 * and SerializedStep.parseStep rebuilds it through each step's setupWithData.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.CodeResponse
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.InAppManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.subscription.TvSubscriptionFragment
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.stepviews.ConfirmAccountStepView
import tv.vhx.ui.subscription.stepviews.MagicLinkStepView
import tv.vhx.ui.subscription.stepviews.NewAccountStepView
import tv.vhx.ui.subscription.stepviews.PlansStepView
import tv.vhx.ui.subscription.stepviews.SignInEmailPasswordStepView
import tv.vhx.ui.subscription.stepviews.SignInPasswordStepView
import tv.vhx.ui.subscription.stepviews.SignInStepView
import tv.vhx.ui.subscription.stepviews.StartStepView
import tv.vhx.ui.subscription.stepviews.SuccessStepView
import tv.vhx.ui.subscription.stepviews.TvNewAccountStepView
import tv.vhx.ui.subscription.stepviews.TvSignInStepView
import tv.vhx.ui.subscription.utils.SubscriptionStepPaymentManager
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ui.WebViewActivity

/**
 * Root of the step hierarchy; T is the concrete view type the step builds, and subscriptionManager
 * is the one collaborator every step uses for store, account and purchase calls.
 */
sealed class SubscriptionStep<T : AbstractStepView>(val subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) {
    /**
     * Widened to SubscriptionStep<AbstractStepView> so goBack, the analytics checks and
     * SerializedStep.from can take it without variance projections; walking this field from the
     * current step gives the whole back stack.
     */
    internal val previousStep: SubscriptionStep<AbstractStepView>? = previousStep as SubscriptionStep<AbstractStepView>?

    open val isFinalStep: Boolean = false

    /**
     * Hook for serialize: subclasses add their keys to the map they get from super, and the result
     * becomes the data field of SerializedStep.
     */
    internal open fun serializeData(): MutableMap<String, String> = mutableMapOf()
    /**
     * Restore hook called by parseStep after the step is built, so stored values win over the
     * constructor values parseStep passes.
     */
    internal open fun setupWithData(data: Map<String, String>) { }

    /**
     * Holder of the navigation sink for the whole chain.
     */
    var onNavigationCallback: ((NavigationActionType) -> Unit)? = null
        set(value) {
            field = value
            // Setting the field on previousStep runs that step's setter too, so one assignment
            // reaches every earlier step; a step reached through Back can then still navigate.
            previousStep?.onNavigationCallback = value
        }

    /**
     * Each step uses the manager's context for views, strings and dialogs.
     */
    val context: Context
        get() = subscriptionManager.context

    /**
     * Non-null only when the flow runs inside TvHomeActivity; showMessage calls receive null
     * elsewhere.
     */
    val tvFragmentManager: FragmentManager?
        get() = (context as? TvHomeActivity)?.supportFragmentManager

    /**
     * Protected so a subclass can drop the cached view, as TvSignIn.goNext does to force a rebuild
     * on return.
     */
    protected var stepView: T? = null
    /**
     * Built on first read and cached until the step drops it. A null result from prepareView is
     * not cached, so prepareView runs again on the next read. Reading view from a callback can
     * therefore build the view.
     */
    val view: T?
        get() {
            if (stepView == null) {
                stepView = prepareView(context)
            }

            return stepView
        }

    /**
     * Builds and wires the step's view; the view getter calls it, and several steps start network
     * requests or polling from here, so it runs each time the view is rebuilt.
     */
    internal abstract fun prepareView(context: Context): T?

    fun serialize(): String {
        // Captures this step and, through previousStep, every earlier one in one nested object.
        val serializedStep = SerializedStep.from(this)
        return serializedStep.jsonValue
    }

    /**
     * Gson serializes the three fields by reflection; previousStep nests the earlier step, so a
     * Plans step opened from Start gives type Plans with previousStep holding type Start and a
     * null previousStep.
     */
    class SerializedStep(val type: String, val data: Map<String, String>, private val previousStep: SerializedStep?) {
        /**
         * A new Gson is made on each read; the value is not cached.
         */
        val jsonValue: String
            get() = Gson().toJson(this)

        companion object {
            fun from(subscriptionStep: SubscriptionStep<out AbstractStepView>): SerializedStep {
                // The KClass string of the runtime subclass; parseStep matches against the same
                // string form, so both sides must use toString and not another name.
                val subscriptionStepType: String = subscriptionStep::class.toString()
                val subscriptionStepData: Map<String, String> = subscriptionStep.serializeData()
                // Recurses down the previousStep chain until a step with no previous one is
                // reached.
                val subscriptionStepPreviousStep: SerializedStep? = subscriptionStep.previousStep?.let {
                    from(it)
                }

                return SerializedStep(subscriptionStepType, subscriptionStepData, subscriptionStepPreviousStep)
            }

            // Lets fromJson pass a KClass where Gson wants a Java Class.
            private fun <T : Any> Gson.fromJson(jsonString: String?, type: KClass<T>): T {
                return fromJson(jsonString, type.java)
            }

            // Reverse of jsonValue; the result still has to go through parseStep to become a live
            // step.
            fun fromJson(json: String?): SerializedStep? {
                return Gson().fromJson(json, SerializedStep::class)
            }
        }

        /**
         * Rebuilds the live chain bottom-up: each branch first parses the nested previousStep,
         * then builds its own step on top of it.
         */
        fun parseStep(subscriptionManager: SubscriptionManager): SubscriptionStep<AbstractStepView>? {
            // Stays null for any type string without a branch, such as TvSignIn, Success, Browse
            // or SwitchAPIEndpoint, and the method then returns null.
            var step: SubscriptionStep<*>? = null

            when (type) {
                // Start is built without a previous step, so any nested data under a Start entry
                // is not read.
                Start::class.toString() -> {
                    step = Start(subscriptionManager)
                }
                Plans::class.toString() -> {
                    // If the nested step has an unmatched type, this gets null and the rebuilt
                    // chain ends here.
                    val previousStepInternal = previousStep?.parseStep(subscriptionManager)
                    step = Plans(subscriptionManager, previousStepInternal)
                }
                NewAccount::class.toString() -> {
                    val previousStepInternal = previousStep?.parseStep(subscriptionManager)
                    // Optional flags such as forcePurchase and redirectAfterLogin take their
                    // constructor defaults; only subscriptionId is brought back, by setupWithData.
                    step = NewAccount(subscriptionManager, previousStep = previousStepInternal)
                }
                ConfirmSubscription::class.toString() -> {
                    val previousStepInternal = previousStep?.parseStep(subscriptionManager)
                    // subscriptionId and subscriptionUser are filled in afterwards by
                    // ConfirmSubscription.setupWithData.
                    step = ConfirmSubscription(subscriptionManager, previousStep = previousStepInternal)
                }
                SignIn::class.toString() -> {
                    val previousStepInternal = previousStep?.parseStep(subscriptionManager)
                    // autoSignIn takes its default of false here, so a restored sign-in step does
                    // not press continue on its own.
                    step = SignIn(subscriptionManager, previousStep = previousStepInternal)
                }
                SignInPassword::class.toString() -> {
                    // The email comes from stored preferences and not from the serialized data
                    // map.
                    val email = VHXApplication.preferences.subscriptionEmail
                    val previousStepInternal = previousStep?.parseStep(subscriptionManager)
                    step = SignInPassword(subscriptionManager, email = email, previousStep = previousStepInternal)
                }
                Activation::class.toString() -> {
                    val previousStepInternal = previousStep?.parseStep(subscriptionManager)
                    step = Activation(subscriptionManager, previousStepInternal)
                }
            }

            // Runs on the newly built step only; earlier steps got their own data inside the
            // recursive parseStep calls.
            step?.setupWithData(data)

            return step as SubscriptionStep<AbstractStepView>?
        }
    }

    /**
     * Turns the manager's result into a plain list; any result other than Completed reaches the
     * callback as null.
     */
    internal fun onSubscriptionsAvailable(callback: (List<Subscription>?) -> Unit) {
        subscriptionManager.getSubscriptions { callback((it as? InAppManager.RequestResult.Completed)?.value) }
    }

    /**
     * Same unwrapping as onSubscriptionsAvailable, for the store's purchases.
     */
    internal fun onPurchasesAvailable(callback: (List<PurchaseData>?) -> Unit) {
        subscriptionManager.getPurchases { callback((it as? InAppManager.RequestResult.Completed)?.value) }
    }

    /**
     * Asks whether the email has an account; only a non-null answer reaches callback, and failures
     * go to the view as a network error.
     */
    internal fun checkAccountStatus(email: String, callback: (SubscriptionManager.SubscriptionStatusResult) -> Unit) {
        subscriptionManager.hasAccount(email = email) {
            onStatusCheckResult(it, callback)
        }
    }
    /**
     * Same flow as checkAccountStatus, but asks whether the email belongs to a subscriber.
     */
    internal fun checkSubscriptionStatus(email: String, callback: (SubscriptionManager.SubscriptionStatusResult) -> Unit) {
        subscriptionManager.isSubscriber(email = email) {
            onStatusCheckResult(it, callback)
        }
    }

    /**
     * Shared result filter for both status checks: callback gets only a non-null completed value.
     */
    internal fun onStatusCheckResult(result: SubscriptionManager.Result<SubscriptionManager.SubscriptionStatusResult>, callback: (SubscriptionManager.SubscriptionStatusResult) -> Unit) {
        when(result) {
            is SubscriptionManager.Result.Completed -> {
                result.value?.also {
                    callback(it)
                } ?: kotlin.run {
                    view?.hideLoading()
                    view?.showNetworkError()
                }
            }
            is SubscriptionManager.Result.NetworkError -> {
                view?.hideLoading()
                view?.showNetworkError()
            }
        }
    }

    /**
     * The result is handled by AuthenticationResultHandler (next step, errors, hideLoading); the
     * callback runs for every outcome, including network errors.
     */
    internal fun authenticate(email: String, password: String? = null, callback: (SubscriptionManager.Result<SubscriptionManager.AuthenticationResult?>) -> Unit = AuthenticationResultIgnorer) {
        // Loading is shown before the request; hiding it is left to AuthenticationResultHandler.
        view?.showLoading()
        subscriptionManager.authenticate(SubscriptionUser(email = email, password = password), AuthenticationResultHandler(this, email, callback))
    }

    /**
     * PurchasesCallback decides from the server status and the store's purchases: sign in,
     * register a purchase, offer to restore, buy the plan, or create a free account.
     */
    internal fun purchase(stepView: AbstractStepView, user: SubscriptionUser, subscriptionId: String?, forcePurchase: Boolean) {
        // The store's purchases are fetched first because PurchasesCallback needs them to choose
        // between buying, registering and restoring.
        onPurchasesAvailable(PurchasesCallback(this, user, stepView, forcePurchase, subscriptionId))
    }

    internal fun promptRedirectToRestore() {
        // The svod_title string is passed as the format argument of
        // subscription_already_subscribed.
        val expiredMembershipMessage = context.getString(R.string.subscription_already_subscribed, context.getString(R.string.svod_title))

        AlertDialog.Builder(context, R.style.ThemedDialog).apply {
            setTitle(R.string.subscription_existing_found)
            setMessage(expiredMembershipMessage)
            setCancelable(false)
            // Confirming starts restoreSubscription, which shows loading and re-reads the store's
            // purchases.
            setPositiveButton(R.string.subscription_restore) { _, _ ->
                restoreSubscription()
            }
        }.also {
            it.setCancelable(true)
            // The negative button only closes the dialog.
            it.setNegativeButton(android.R.string.cancel, null)
            it.show()
        }
    }

    internal fun promptForSignOutConfirmation() {
        AlertDialog.Builder(context, R.style.ThemedDialog).apply {
            setTitle(R.string.account_renew_dialog_title)
            setMessage(R.string.account_renew_dialog_message)
            // Confirming ends the whole flow through the Finish action; cancel only closes the
            // dialog.
            setPositiveButton(R.string.account_renew_dialog_confirm) { _, _ ->
                onNavigationCallback?.invoke(NavigationActionType.Finish)
            }
        }.also {
            it.setCancelable(true)
            it.setNegativeButton(R.string.account_renew_dialog_cancel, null)
            it.show()
        }
    }

    internal fun restoreSubscription() {
        // Loading stays up until RestoreCallback handles the purchase list.
        view?.showLoading()
        onPurchasesAvailable(RestoreCallback(this))
    }

    /**
     * Maps the server's purchase outcome to the UI: SUCCESS moves to a Success step that has this
     * step as its previous one, PAYMENT_REQUIRED and UNKNOWN_ERROR show a message in place, and a
     * network failure shows the network error.
     */
    internal fun onPurchaseFinished(purchaseResult: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
        when (purchaseResult) {
            is SubscriptionManager.Result.Completed -> {
                // A completed result with a null value changes nothing except hiding loading
                // below.
                purchaseResult.value?.also {
                    when (it) {
                        SubscriptionManager.PurchaseResult.SUCCESS -> {
                            val message = context.getString(R.string.subscription_ready_to_watch)
                            goNext(Success(subscriptionManager, message, this))
                        }
                        SubscriptionManager.PurchaseResult.PAYMENT_REQUIRED -> {
                            view?.showMessage(R.string.subscription_expired, tvFragmentManager)
                        }
                        SubscriptionManager.PurchaseResult.UNKNOWN_ERROR -> {
                            view?.showMessage(R.string.subscription_purchase_fail, tvFragmentManager)
                        }
                        else -> Unit
                    }
                }
            }
            is SubscriptionManager.Result.NetworkError -> {
                view?.showNetworkError()
            }
        }

        // Runs after every branch, including the one that has just navigated away with goNext.
        view?.hideLoading()
    }

    /**
     * Called when the host resumes; only Success overrides it.
     */
    open fun onResume() { }

    /**
     * Returns Unit when the back press was handled, or the result of goBack, which is null when no
     * navigation callback is set.
     */
    open fun onBackPressed(): Unit? {
        // With nowhere to go back to, or at a final step, back ends the flow instead of showing an
        // earlier step.
        return if (isFinalStep || previousStep == null) {
            finish()
            Unit
        } else if (previousStep is Start) {
            // Going back to Start is logged as a HOME view before navigating.
            AnalyticsClient.onView(AnalyticsClient.View.HOME)
            goBack(previousStep)
        } else {
            goBack(previousStep)
        }
    }

    open fun goBack(step: SubscriptionStep<out AbstractStepView>): Unit? {
        // Sends the earlier step itself and not a new one, so its cached view and state are shown
        // again.
        return onNavigationCallback?.invoke(NavigationActionType.Back(step))
    }

    open fun goNext(step: SubscriptionStep<out AbstractStepView>, animate: Boolean = true) {
        // The callback is handed over before Next is sent, so the new step and, through the
        // setter, its chain can already navigate when the host shows it.
        step.onNavigationCallback = onNavigationCallback
        onNavigationCallback?.invoke(NavigationActionType.Next(step, animate))
    }

    open fun finish() {
        // Every finish path in the flow goes through this one action; Activation asks for
        // confirmation first.
        onNavigationCallback?.invoke(NavigationActionType.Finish)
    }

    /**
     * First screen of the flow and the root of every back chain; it has no previous step.
     */
    class Start(subscriptionManager: SubscriptionManager) : SubscriptionStep<StartStepView>(subscriptionManager) {
        override fun prepareView(context: Context): StartStepView? {
            return StartStepView(context).apply {
                // The browse option shows only while browsing is not enabled in preferences.
                isBrowseOptionVisible = !VHXApplication.preferences.isBrowsingEnabled
                onSelectedOption = StartOptionHandler(this@Start, context, this)
                // SubscribeButtonUpdater gets the store's list, or null, once it arrives.
                onSubscriptionsAvailable(SubscribeButtonUpdater(this))
            }
        }

        /**
         * Reads through view, so calling this can build the Start view if it is not built yet.
         */
        fun isBrowseOptionAvailable(): Boolean = view?.isBrowseOptionVisible ?: false

        fun setBrowseOptionAvailable(value: Boolean) {
            view?.isBrowseOptionVisible = value
        }

        /**
         * Logs which option the user picked on the start screen; picking Plans while browse is
         * visible sends WELCOME_SIGN_UP, picking it without browse sends SIGN_UP.
         */
        internal fun sendAnalyticsEvent(chosenStep: SubscriptionStep<out AbstractStepView>) {
            val availableBrowseMode = isBrowseOptionAvailable()

            val event: AnalyticsClient.Event = when {
                chosenStep is Plans && availableBrowseMode -> AnalyticsClient.Event.WELCOME_SIGN_UP
                chosenStep is Plans -> AnalyticsClient.Event.SIGN_UP
                chosenStep is Browse -> AnalyticsClient.Event.WELCOME_BROWSE
                chosenStep is SignIn && availableBrowseMode -> AnalyticsClient.Event.WELCOME_SIGN_IN
                chosenStep is SignIn -> AnalyticsClient.Event.SIGN_IN
                chosenStep is TvSignIn && availableBrowseMode -> AnalyticsClient.Event.WELCOME_SIGN_IN
                chosenStep is TvSignIn -> AnalyticsClient.Event.SIGN_IN
                else -> return
            }

            AnalyticsClient.sendEvent(event)
        }
    }

    /**
     * Plan picker; the option chosen decides whether the flow creates an account, confirms a
     * purchase, buys directly on TV or returns to a ConfirmSubscription that opened it.
     */
    class Plans(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<PlansStepView>(subscriptionManager, previousStep) {
        override fun prepareView(context: Context): PlansStepView? {
            return PlansStepView(context).apply {
                // Sent each time the view is built, not on each display, because the view is
                // cached.
                AnalyticsClient.sendViewEvent(AnalyticsClient.View.CHECKOUT)
                onSelectedOption = { option ->
                    when(option) {
                        is PlansStepView.Option.FreeAccount -> selectedSubscriptionOption()
                        is PlansStepView.Option.Monthly -> selectedSubscriptionOption(subscriptionId = option.subscriptionId)
                        is PlansStepView.Option.Yearly -> selectedSubscriptionOption(subscriptionId = option.subscriptionId)
                        is PlansStepView.Option.SignIn -> goNext(SignIn(subscriptionManager, previousStep = this@Plans))
                        is PlansStepView.Option.ShowTermsAndPrivacy -> WebViewActivity.launchFor(context, Branded.termsOfServiceUrl)
                        is PlansStepView.Option.Contact -> VHXApplication.openZendeskRequestActivity(context)
                    }
                }
                // Loading stays up until the store's subscription list callback runs, whatever the
                // list holds.
                showLoading()
                onSubscriptionsAvailable { subscriptions ->
                    if (subscriptions.isNullOrEmpty()) {
                        // With AVOD enabled an empty or missing plan list shows no message and the
                        // free options remain.
                        if (!VHXApplication.preferences.isAVODEnabled) {
                            showMessage(R.string.subscription_google_play_unavailable, tvFragmentManager)
                        }
                    } else {
                        setupForSubscriptions(subscriptions)
                    }

                    hideLoading()
                }
            }
        }

        /**
         * The id is null for the free account option and set for the monthly and yearly ones.
         */
        private fun selectedSubscriptionOption(subscriptionId: String? = null) {
            subscriptionId?.let { sendSubscriptionTappedEvent(it) }

            val nextStep = when {
                // When this picker was opened from ConfirmSubscription, the new plan is written
                // into that step and the same object is used as the next step.
                previousStep is ConfirmSubscription -> previousStep.also { previousStep.changeSubscription(subscriptionId) }
                // Users who are not logged in must create an account first; the chosen id travels
                // with NewAccount.
                !VHXApplication.preferences.isLoggedIn -> NewAccount(subscriptionManager, subscriptionId, previousStep = this@Plans)
                else -> {
                    // On TV a logged-in user buys directly through SubscriptionStepPaymentManager,
                    // and PlansPurchaseCallback handles the result instead of a confirm screen.
                    if (Device.type == Device.Type.TV) {
                        subscriptionId?.let {
                            AnalyticsClient.sendEvent(AnalyticsClient.Event.PURCHASE_STARTED, value = it)

                            val user = SubscriptionUser(VHXApplication.preferences.userName, VHXApplication.preferences.userEmail)

                            val manager = SubscriptionStepPaymentManager(this@Plans)
                            manager.buy(id = it, PlansPurchaseCallback(user, this@Plans))
                        }

                        // Leaves without navigation on TV; with a null subscriptionId no purchase
                        // is started either.
                        return
                    }
                    
                    // forcePurchase is true here because the user is already logged in and only
                    // has to pay.
                    ConfirmSubscription(subscriptionManager, subscriptionId, SubscriptionUser(userName = VHXApplication.preferences.userName, email = VHXApplication.preferences.userEmail), previousStep = this@Plans, forcePurchase = true)
                }
            }

            // Only the ConfirmSubscription branch gives back previousStep, so this goes back to
            // the updated confirm screen instead of stacking a second copy of it.
            if (nextStep == previousStep) {
                onBackPressed()
            } else {
                goNext(nextStep)
            }
        }

        /**
         * Sends the tapped id at once, and a second event with the Google Play product id once the
         * list loads and that id is found in it.
         */
        private fun sendSubscriptionTappedEvent(subscriptionId: String) {
            AnalyticsClient.sendEvent(AnalyticsClient.Event.SUBSCRIBE_TAPPED, value = subscriptionId)

            onSubscriptionsAvailable { subscriptions ->
                val sku = subscriptions?.find { it.id == subscriptionId }?.googlePlayProductId
                if (sku != null) {
                    AnalyticsClient.sendEvent(AnalyticsClient.Event.SUBSCRIBE_TAPPED_GOOGLE_PLAY, value = sku)
                }
            }
        }
    }

    /**
     * TV sign-in by activation code: a code is fetched and shown, and the step polls until the
     * code is granted a token and the account is then checked as a subscriber.
     */
    class TvSignIn(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<TvSignInStepView>(subscriptionManager, previousStep) {
        /**
         * Counts failed code fetches for the lifetime of this step, so the suffix keeps growing
         * across retries.
         */
        private var errorCount = 0
        private var refreshCodeDisposable: Disposable? = null
        private var verifyCodeDisposable: Disposable? = null

        /**
         * Built when the step is constructed, which reads context through subscriptionManager at
         * that time; each refreshActivationCode subscribes to this same observable, and results
         * arrive on the main thread.
         */
        private val authCodeObservable: Observable<CodeResponse> = VimeoOTTApiClient.publicApi.getAuthenticationCode(context).observeOn(AndroidSchedulers.mainThread()).toObservable()

        /**
         * Empty until the first code arrives; the poll reads this field on every tick.
         */
        private var activationCode = ""

        override fun prepareView(context: Context): TvSignInStepView? {
            return TvSignInStepView(context).apply {
                // The activation-code mode hides the side menu and the TV fragment's action
                // container; the password mode moves to the email-and-password step without
                // animation.
                onSelectedMode = {
                    if (it == TvSignInStepView.SignInMode.ActivationCode) {
                        (context as? TvHomeActivity)?.also {
                            // With the side menu hidden, the next back press reopens it instead of
                            // leaving the step.
                            view?.sideMenuVisible = false
                            (it.supportFragmentManager.findFragmentByTag(TvSubscriptionFragment::class.java.name) as? TvSubscriptionFragment)?.takeIf { !it.isRemoving }?.hideActionsContainer()
                        }
                    } else if (it == TvSignInStepView.SignInMode.Password) {
                        goNext(SignInEmailPassword(subscriptionManager, previousStep = this@TvSignIn), false)
                    }
                }
            }.also {
                // Polls every 2000 ms for the token granted to the activation code. activationCode
                // is read on each tick, so a refreshed code is picked up by the next poll; until
                // the first code arrives the poll sends an empty code. An HTTP error answer (the
                // code is not activated yet) starts a new 2 s interval; other errors (no network,
                // no server) end the polling with an error dialog.
                refreshActivationCode()
                // Polls for the OAuth token granted to the activation code, then checks the subscription status
                Observable
                        .interval(2000, TimeUnit.MILLISECONDS)
                        .flatMapSingle { VimeoOTTApiClient.publicApi.fetchOAuthToken(activationCode) }
                        .doOnNext(TvSignInTokenSaver)
                        .flatMapSingle { subscriptionManager.isSubscriber() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry { it is HttpException }
                        .subscribeBy(onError = {
                            val errorMessage = if (Device.hasNetworkAccess) {
                                // Chosen when the device has a network, so the failure is put down
                                // to the server.
                                R.string.could_not_reach_server
                            } else {
                                R.string.no_internet_connection
                            }

                            tvFragmentManager?.also {
                                // The error dialog is shown only when the host is TvHomeActivity,
                                // which has the fragment manager it needs.
                                TvFullScreenDialog().setTitle(errorMessage)
                                        .setupCancelButton(R.string.info_dialog_dismiss) { }
                                        .show(it)
                            }

                            VHXApplication.preferences.setPrivateOAuthToken(null)
                        }, onNext = {
                            AnalyticsClient.sendEvent(AnalyticsClient.Event.AUTHENTICATION)

                            val tvSuccessMessage = context.getString(R.string.tv_sign_in_step_success_signed_in)
                            goNext(Success(subscriptionManager, tvSuccessMessage, this))
                        })
                        .also { verifyCodeDisposable = it }
            }
        }

        private fun refreshActivationCode() {
            // Drops a fetch already in flight, so only the latest response can overwrite
            // activationCode.
            refreshCodeDisposable?.dispose()
            refreshCodeDisposable = authCodeObservable.subscribeBy(onError = {
                errorCount += 1
                val additionalInformation = if (errorCount > 1) " [$errorCount]" else ""
                val failedText = context.getString(R.string.tv_failed_loading_code, additionalInformation)
                view?.updateActivationCode(failedText, false)
            }, onNext = {
                activationCode = it.code
                view?.updateActivationCode(activationCode)
            })
        }

        /**
         * Ends both the polling and any pending code fetch; without this, a later poll result
         * could still call goNext.
         */
        private fun dispose() {
            verifyCodeDisposable?.dispose()
            refreshCodeDisposable?.dispose()
        }

        /**
         * Stops polling and code refresh before leaving, so a later poll result cannot call goNext
         * again from this step. The view is dropped once left, so coming back to this step
         * prepares it again, with a fresh code and polling.
         */
        override fun goNext(step: SubscriptionStep<out AbstractStepView>, animate: Boolean) {
            dispose()
            super.goNext(step, animate)
            stepView = null
        }

        /**
         * Back first undoes the activation-code mode by showing the side menu; only a second press
         * stops polling and leaves the step.
         */
        override fun onBackPressed(): Unit? {
            return if (view?.sideMenuVisible == false) {
                view?.sideMenuVisible = true
                Unit
            } else {
                dispose()
                super.onBackPressed()
            }
        }
    }

    /**
     * TV sign-in with email and password, reached from TvSignIn.
     */
    class SignInEmailPassword(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<SignInEmailPasswordStepView>(subscriptionManager, previousStep) {
        override fun prepareView(context: Context): SignInEmailPasswordStepView? {
            return SignInEmailPasswordStepView(context).apply {
                // Going back returns to the activation-code step, which builds its view again with
                // a new code.
                onSignInWithActivationLinkPressed = {
                    this@SignInEmailPassword.onBackPressed()
                }
                // EmailPasswordSubmitHandler receives both this step and its view, so it can drive
                // authentication and update the form.
                onContinueButtonPressed = EmailPasswordSubmitHandler(this@SignInEmailPassword, this)
                subscriptionManager = this@SignInEmailPassword.subscriptionManager
            }
        }
    }

    /**
     * Email entry for sign-in; with autoSignIn the continue button is pressed as soon as the view
     * is built.
     */
    class SignIn(subscriptionManager: SubscriptionManager, private val autoSignIn: Boolean = false, val redirectAfterLogin: Boolean = false, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<SignInStepView>(subscriptionManager, previousStep) {
        override fun prepareView(context: Context): SignInStepView? {
            return SignInStepView(context).apply {
                // SignInEmailCallback handles the submitted email with this step, its view and the
                // context.
                setOnDoneWithEmail(SignInEmailCallback(this@SignIn, this, context))

                if (autoSignIn) {
                    // Runs during prepareView, so the email flow starts at once on the first read
                    // of view.
                    continueButton?.performClick()
                }
            }
        }
    }

    /**
     * Second sign-in screen for a known email: password login, a magic-link email or a password
     * reset page.
     */
    class SignInPassword(subscriptionManager: SubscriptionManager, private val email: String, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<SignInPasswordStepView>(subscriptionManager, previousStep) {
        override fun prepareView(context: Context): SignInPasswordStepView? {
            return SignInPasswordStepView(context).apply {
                setOnOptionSelected { option ->
                    when (option) {
                        is SignInPasswordStepView.Option.SignInWithPassword -> {
                            authenticate(email, option.password)
                        }
                        is SignInPasswordStepView.Option.SignInWithMagicLink -> {
                            // Without a password the same authenticate call asks for a magic-link
                            // email.
                            authenticate(email)
                        }
                        is SignInPasswordStepView.Option.ForgotPassword -> {
                            // The reset URL is built for this email and opened in an external app
                            // through ACTION_VIEW.
                            val forgotPasswordIntent = Intent(Intent.ACTION_VIEW, Uri.parse(Branded.forgotPasswordUrlForEmail(email)))
                            context.startActivity(forgotPasswordIntent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Account creation before buying; the view type depends on the device, so the step is typed by
     * the common AbstractStepView.
     */
    class NewAccount(subscriptionManager: SubscriptionManager, var subscriptionId: String? = null, val forcePurchase: Boolean = false, val redirectAfterLogin: Boolean = false, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<AbstractStepView>(subscriptionManager, previousStep) {
        override fun onBackPressed() {
            // The TV view gets the first chance to use the back press, such as stepping back
            // inside its own screens; only if it returns false does the step go back.
            if ((view as? TvNewAccountStepView)?.onBackPressed() == true) return
            super.onBackPressed()
        }

        override fun prepareView(context: Context): AbstractStepView? {
            val newAccountStepView: AbstractStepView
            val isTV = Device.type == Device.Type.TV
            // On TV the plan list is loaded into the account view, with loading shown until
            // NewAccountSubscriptionListCallback runs.
            if (isTV) {
                newAccountStepView = (TvNewAccountStepView(context).apply {
                    showLoading()
                    onSubscriptionsAvailable(NewAccountSubscriptionListCallback(this, this@NewAccount))
                })
            } else {
                newAccountStepView = NewAccountStepView(context)
            }

            // One handler is shared by both view types.
            val onSelectedOption: (NewAccountStepView.Option) -> Unit = { option ->
                when (option) {
                    is NewAccountStepView.Option.ShowTermsAndPrivacy -> {
                        WebViewActivity.launchFor(context, Branded.termsOfServiceUrl)
                    }
                    is NewAccountStepView.Option.ShowPrivacy -> {
                        WebViewActivity.launchFor(context, Branded.privacyPolicyUrl)
                    }
                    is NewAccountStepView.Option.Contact -> {
                        VHXApplication.openZendeskRequestActivity(context)
                    }
                    is NewAccountStepView.Option.CreateAccount, is NewAccountStepView.Option.SignIn -> {
                        // A new NewAccountOptionCallback is made on each selection and applied to
                        // that option at once.
                        NewAccountOptionCallback(this, newAccountStepView, isTV, context)(option)
                    }
                    is NewAccountStepView.Option.ContinueAndSendEmail -> {
                        // Both continue options call authenticate with only an email, with no
                        // password.
                        authenticate(option.email)
                    }
                    is NewAccountStepView.Option.ContinueGuest -> {
                        authenticate(email = option.email)
                    }
                }
            }

            // The two view classes each declare their own onSelectedOption, so each is set through
            // its own type.
            when (newAccountStepView) {
                is TvNewAccountStepView -> newAccountStepView.onSelectedOption = onSelectedOption
                is NewAccountStepView -> newAccountStepView.onSelectedOption = onSelectedOption
            }

            return newAccountStepView
        }

        override fun serializeData(): MutableMap<String, String> {
            val data = super.serializeData()

            // The key is written only when an id is set, so a free-account flow saves no
            // subscriptionId.
            subscriptionId?.let { data["subscriptionId"] = it }

            return data
        }

        override fun setupWithData(data: Map<String, String>) {
            super.setupWithData(data)
            // A missing key keeps the current id rather than clearing it.
            subscriptionId = data["subscriptionId"] ?: subscriptionId
        }
    }

    /**
     * Confirms a purchase for a known user and plan; Plans can change the plan in place through
     * changeSubscription.
     */
    class ConfirmSubscription(subscriptionManager: SubscriptionManager, internal var subscriptionId: String? = null, internal var subscriptionUser: SubscriptionUser? = null, internal val forcePurchase: Boolean = false, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<ConfirmAccountStepView>(subscriptionManager, previousStep) {
        /**
         * Updates the stored plan id and, once the list loads, the plan shown; an id not in the
         * list shows null.
         */
        fun changeSubscription(subscriptionId: String?) {
            this.subscriptionId = subscriptionId

            onSubscriptionsAvailable { subscriptions ->
                view?.apply {
                    subscription = subscriptions?.find { it.id == subscriptionId }
                }
            }
        }

        override fun prepareView(context: Context): ConfirmAccountStepView? {
            return ConfirmAccountStepView(context).apply {
                // ConfirmSubscriptionOptionCallback receives this step and its view, so it can
                // read subscriptionId, subscriptionUser and forcePurchase.
                setOnSelectedOption(ConfirmSubscriptionOptionCallback(this@ConfirmSubscription, this))
                setAccountInfo(this@ConfirmSubscription.subscriptionUser)
                // The plan shown is looked up by the step's current subscriptionId when the list
                // arrives, or null if it is not found.
                onSubscriptionsAvailable { subscriptions ->
                    subscription = subscriptions?.find { it.id == this@ConfirmSubscription.subscriptionId }
                }
            }
        }

        override fun serializeData(): MutableMap<String, String> {
            val data = super.serializeData()

            subscriptionId?.let { data["subscriptionId"] = it }
            // The user is saved as a JSON string inside the flat string map and parsed back with
            // Gson in setupWithData.
            subscriptionUser?.toJsonFormat()?.let { data["subscriptionUser"] = it }

            return data
        }

        override fun setupWithData(data: Map<String, String>) {
            super.setupWithData(data)
            // Unlike NewAccount, missing keys here set the fields to null.
            subscriptionId = data["subscriptionId"]
            subscriptionUser = data["subscriptionUser"]?.let { Gson().fromJson(it, SubscriptionUser::class.java) }
        }
    }

    /**
     * Waits for the user to open a magic link: polls the sign-in status and moves to Success once
     * it is confirmed.
     */
    class Activation(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<MagicLinkStepView>(subscriptionManager, previousStep) {
        override fun onBackPressed() {
            // Leaving needs confirmation; only on confirm is the status check stopped and the
            // normal back run.
            promptForCancelConfirmation {
                subscriptionManager.stopCheckingAuthentication()
                super.onBackPressed()
            }
        }

        override fun prepareView(context: Context): MagicLinkStepView? {
            return MagicLinkStepView(context).apply {
                // Starts in the waiting state, showing the email stored in preferences.
                setState(MagicLinkStepView.State.WAITING_EMAIL)
                setTargetEmail(VHXApplication.preferences.subscriptionEmail)
                setOnSelectedOption { option ->
                    when (option) {
                        MagicLinkStepView.Option.RESEND_EMAIL -> {
                            // Shows the sending state before the request; changeSendEmailState
                            // later moves it to EMAIL_SENT.
                            setState(MagicLinkStepView.State.SENDING_EMAIL)
                            authenticate(VHXApplication.preferences.subscriptionEmail)
                        }
                        MagicLinkStepView.Option.OPEN_EMAIL_APP -> {
                            Intent(Intent.ACTION_MAIN).apply {
                                addCategory(Intent.CATEGORY_APP_EMAIL)
                            }.also {
                                // Checks that some app can handle the email category before
                                // launching it; with none, a toast is shown instead.
                                if (it.resolveActivity(context.packageManager) == null) {
                                    VHXApplication.showToast(R.string.support_no_email_client_error)
                                } else {
                                    context.startActivity(it)
                                }
                            }
                        }
                        else -> { }
                    }
                }
            }.also {
                // The status check starts as soon as the view is built.
                startCheckAuthenticationThread()
            }
        }

        private fun startCheckAuthenticationThread() {
            // Turns a string resource id into the Success step's message, with this step as its
            // previous one.
            val goToSuccessStep: (messageResourceId: Int) -> Unit = {
                goNext(Success(subscriptionManager, context.getString(it), previousStep = this@Activation))
            }

            val userToCheck = SubscriptionUser(email = VHXApplication.preferences.subscriptionEmail)
            val endpoint = VHXApplication.preferences.statusUrl

            // The status URL comes from preferences; AuthenticationCheckCallback calls
            // goToSuccessStep when sign-in is confirmed.
            subscriptionManager.startCheckingAuthenticationStatus(userToCheck, endpoint, AuthenticationCheckCallback(this@Activation, goToSuccessStep))
        }

        /**
         * Shows EMAIL_SENT for 2000 ms, then goes back to WAITING_EMAIL and starts the status
         * check again for the new email.
         */
        internal fun changeSendEmailState() {
            view?.setState(MagicLinkStepView.State.EMAIL_SENT)
            view?.postDelayed({
                view?.setState(MagicLinkStepView.State.WAITING_EMAIL)
            }, 2000)

            startCheckAuthenticationThread()
        }

        override fun finish() {
            // Same confirmation as back: the check is stopped before the flow ends.
            promptForCancelConfirmation {
                subscriptionManager.stopCheckingAuthentication()
                super.finish()
            }
        }

        /**
         * Cancel only closes the dialog; action runs only on confirm.
         */
        private fun promptForCancelConfirmation(action: () -> Unit): AlertDialog = AlertDialog.Builder(context, R.style.ThemedDialog)
                .setTitle(R.string.subscription_waiting_magic_link_dialog_title)
                .setMessage(R.string.subscription_waiting_magic_link_dialog_message)
                .setPositiveButton(R.string.subscription_waiting_magic_link_dialog_confirm) { _, _ -> action() }
                .setCancelable(true)
                .setNegativeButton(R.string.subscription_waiting_magic_link_dialog_cancel, null)
                .show()
    }

    /**
     * Last screen of a successful purchase or sign-in; it ends the flow on its own on phones and
     * waits for a button press on TV.
     */
    class Success(subscriptionManager: SubscriptionManager, var message: String, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<SuccessStepView>(subscriptionManager, previousStep) {
        /**
         * Marks the step as final, so back ends the flow instead of going back to the purchase
         * screens.
         */
        override val isFinalStep: Boolean = true

        companion object {
            /**
             * On devices other than TV, the message stays for 3000 ms before the flow finishes.
             */
            private const val SUCCESS_MESSAGE_INTERVAL: Long = 3000
        }

        override fun prepareView(context: Context): SuccessStepView? {
            return SuccessStepView(context).apply {
                message = this@Success.message

                if (Device.type == Device.Type.TV) {
                    onStartWatchingButtonPressed = {
                        finish()
                    }
                } else {
                    postDelayed({
                        finish()
                    }, SUCCESS_MESSAGE_INTERVAL)
                }
            }
        }

        /**
         * On a phone a resume after leaving the app ends the flow at once, without waiting for the
         * delay.
         */
        override fun onResume() {
            super.onResume()

            if (Device.Type.PHONE == Device.type) {
                finish()
            }
        }

        override fun serializeData(): MutableMap<String, String> {
            val data = super.serializeData()

            // The message is always saved, and setupWithData keeps the current one if the key is
            // missing.
            data["message"] = message

            return data
        }

        override fun setupWithData(data: Map<String, String>) {
            super.setupWithData(data)
            message = data["message"] ?: message
        }
    }

    /**
     * Final step that has no screen: it stores apiEndpoint as the base URL and ends the flow.
     */
    class SwitchAPIEndpoint(subscriptionManager: SubscriptionManager, val apiEndpoint: String, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<AbstractStepView>(subscriptionManager, previousStep) {
        override val isFinalStep: Boolean = true

        /**
         * Runs when view is first read; since it returns null, the view getter does not cache it,
         * and each later read of view sets the URL and finishes again.
         */
        override fun prepareView(context: Context): AbstractStepView? {
            VHXApplication.preferences.baseUrl = apiEndpoint
            finish()
            return null
        }
    }

    /**
     * Final step that has no screen: reading its view ends the flow, so the user leaves the
     * subscription screens and browses.
     */
    class Browse(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<AbstractStepView>(subscriptionManager, previousStep) {
        override val isFinalStep: Boolean = true

        /**
         * As with SwitchAPIEndpoint, a null view is not cached, so each read of view calls finish
         * again.
         */
        override fun prepareView(context: Context): AbstractStepView? {
            finish()
            return null
        }
    }
}
