/*
 * Subscription screen that lets the user pick a monthly or yearly plan. onCreate queries the
 * billing inventory, and showPrices enables each plan button only when details for its SKU came
 * back. A plan click tracks the choice and then either buys at once or, when the user is logged
 * out, sets a pending flag and launches authorization; onActivityResult resumes the pending
 * purchase after a successful login. Purchase results go to onPurchaseResult, which verifies the
 * token with the account manager and opens ThankYouActivity. Stream errors go to showError, whose
 * dialog finishes the screen.
 */
package com.garvilix.player.subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

import com.garvilix.player.account.AccountManager;
import com.garvilix.player.account.AuthorizeActivity;
import com.garvilix.player.analytics.AnalyticsEvents;
import com.garvilix.player.analytics.AnalyticsTracker;
import com.garvilix.player.analytics.Tracker;
import com.garvilix.player.billing.Billing;
import com.garvilix.player.billing.Inventory;
import com.garvilix.player.billing.PurchaseDetails;
import com.garvilix.player.billing.SkuDetails;
import com.garvilix.player.billing.SkuIds;
import com.garvilix.player.http.Subscription;
import com.garvilix.player.utils.Analytics;
import com.garvilix.player.utils.BaseActivity;
import com.garvilix.player.utils.ViewFinder;

import java.util.Locale;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;

public final class SubscriptionPlanActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Used both when authorization is launched and when onActivityResult matches the result,
     * through Companion.getRequestCode, so both sides always read the same value.
     */
    private static int requestCode = 823;
    /**
     * The view getters pass entries 0 to 7 to their delegates in this order, so reordering the
     * array would hand a delegate the wrong property.
     */
    static final KProperty[] propertyRefs = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "toolbar", "getToolbar()Landroidx/appcompat/widget/Toolbar;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "monthlyPlanButton", "getMonthlyPlanButton()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "yearlyPlanButton", "getYearlyPlanButton()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "monthlyPriceTextView", "getMonthlyPriceTextView()Landroid/widget/TextView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "yearlyPriceTextView", "getYearlyPriceTextView()Landroid/widget/TextView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "freeShippingItem", "getFreeShippingItem()Landroid/view/View;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "vipStoreAccessItem", "getVipStoreAccessItem()Landroid/view/View;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "classesItem", "getClassesItem()Landroid/view/View;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SubscriptionPlanActivity.class), "billing", "getBilling()Lcom/garvilix/player/billing/Billing;"))};
    /**
     * Set only when a plan is chosen while logged out, and read and cleared in onActivityResult.
     * If both flags end up set, the monthly purchase wins because it is checked first.
     */
    private boolean pendingMonthlyPurchase;
    private boolean pendingYearlyPurchase;
    /**
     * The getters are first called in onCreate after setContentView, so the views with these ids
     * exist by the time each delegate resolves.
     */
    private final kotlin.properties.ReadOnlyProperty toolbarDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.toolbar);
    private final kotlin.properties.ReadOnlyProperty monthlyButtonDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.select_monthly);
    private final kotlin.properties.ReadOnlyProperty yearlyButtonDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.select_yearly);
    private final kotlin.properties.ReadOnlyProperty monthlyPriceDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.monthly_price);
    private final kotlin.properties.ReadOnlyProperty yearlyPriceDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.yearly_price);
    private final kotlin.properties.ReadOnlyProperty freeShippingDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.free_shipping);
    private final kotlin.properties.ReadOnlyProperty vipStoreDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.vip_store);
    private final kotlin.properties.ReadOnlyProperty classesDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.classes);
    /**
     * Holds the Billing factory from the constructor. No Billing exists until getBilling is first
     * called.
     */
    private final Lazy billingLazy;

    public SubscriptionPlanActivity() {

        // Zero-argument function whose invoke builds a Billing bound to this activity.
        final class BillingProviderFactory extends Lambda implements kotlin.jvm.functions.Function0 {
            BillingProviderFactory() {
                super(0);
            }

            @Override
            public Object invoke() {
                return this.create();
            }

            public final Billing create() {
                return new Billing(SubscriptionPlanActivity.this);
            }
        }

        // Kotlin's lazy runs the factory once, on the first getValue, and caches the result. That
        // first call comes from onCreate's inventory query.
        this.billingLazy = LazyKt.lazy(new BillingProviderFactory());
    }

    /**
     * Shows the billing inventory on the screen. A plan button is enabled and its price text set
     * only when the inventory holds details for that plan's SKU. The price is put into the plan's
     * string resource with String.format.
     */
    private final void showPrices(Inventory inventory) {
        final SkuDetails monthly = inventory.getSkuDetails(SkuIds.instance.getMonthly());
        final SkuDetails yearly = inventory.getSkuDetails(SkuIds.instance.getYearly());
        // Both SKU details are stored before the null checks, so PlanPriceStore also receives null
        // for a missing plan.
        PlanPriceStore.setPrice(monthly);
        PlanPriceStore.setPrice(yearly);
        String monthlyPrice;
        if (monthly != null) {
            this.getMonthlyPlanButton().setEnabled(true);
            TextView monthlyPriceView = this.getMonthlyPriceTextView();
            String monthlyTemplate = this.getString(com.garvilix.player.R.string.monthly_price);
            Object[] args = new Object[]{monthly.getPrice()};
            monthlyPrice = String.format(monthlyTemplate, args);
            Intrinsics.checkExpressionValueIsNotNull(monthlyPrice, "java.lang.String.format(this, *args)");
            monthlyPriceView.setText(monthlyPrice);
        } else {
            this.getMonthlyPlanButton().setEnabled(false);
        }

        String yearlyTemplate;
        if (yearly != null) {
            this.getYearlyPlanButton().setEnabled(true);
            TextView yearlyPriceView = this.getYearlyPriceTextView();
            yearlyTemplate = this.getString(com.garvilix.player.R.string.yearly_price);
            Object[] yearlyArgs = new Object[]{yearly.getPrice()};
            String yearlyPrice = String.format(yearlyTemplate, yearlyArgs);
            Intrinsics.checkExpressionValueIsNotNull(yearlyPrice, "java.lang.String.format(this, *args)");
            yearlyPriceView.setText(yearlyPrice);
        } else {
            this.getYearlyPlanButton().setEnabled(false);
        }
    }

    /**
     * Static entry the inventory subscriber in onCreate uses to reach the private showPrices.
     */
    public static final void applyInventory(SubscriptionPlanActivity activity, Inventory inventory) {
        activity.showPrices(inventory);
    }

    public static final int getRequestCode() {
        return requestCode;
    }

    public final Toolbar getToolbar() {
        return (Toolbar) this.toolbarDelegate.getValue(this, propertyRefs[0]);
    }

    /**
     * Three outcomes. On success the purchase token is verified: a verified purchase opens the
     * thank-you screen, one the account API refused (Subscription.empty) the OK-only dialog.
     * Response code -1005 is tracked as a cancel and shows nothing. Any other failure is tracked
     * and shown in an OK-only dialog that leaves this screen open.
     */
    public final void onPurchaseResult(Billing.PurchaseResult purchaseResult) {
        // The billing result is split into three cases: a successful purchase, response code
        // -1005, and every other failure.
        Intrinsics.checkParameterIsNotNull(purchaseResult, "purchaseResult");
        PurchaseDetails details = purchaseResult.getDetails();
        if (details.isSuccessful()) {
            // The verification result is observed on the main thread because both outcomes show
            // UI. A verification error goes to showError, whose dialog finishes the screen.
            AccountManager.instance.verifyPurchase(purchaseResult.getPurchaseToken()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Subscription>() {
                @Override
                public final void accept(Subscription it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    // Compared by identity with the shared Subscription.empty instance, not by
                    // equals.
                    if (it == Subscription.empty) {
                        AndroidDialogsKt.alert(SubscriptionPlanActivity.this, getString(com.garvilix.player.R.string.purchase_not_verified), null, OkDialogBuilder.INSTANCE).show();
                        return;
                    }
                    // Order matters: the subscription is tracked, the thank-you screen is started,
                    // and this screen finishes so Back does not return to the plan choice.
                    Analytics.instance.trackSubscribed();
                    ThankYouActivity.Companion.launch(SubscriptionPlanActivity.this);
                    SubscriptionPlanActivity.this.finish();
                }
            }, this::showError);
        } else if (details.getResponseCode() == -1005) {
            AnalyticsTracker.Companion.getInstance().trackCancel();
        } else {
            // In the failure case the billing message is tracked and then shown with only an OK
            // button, so the user stays on this screen and can pick a plan again.
            Tracker tracker = AnalyticsTracker.Companion.getInstance();
            String text = details.getMessage();
            Intrinsics.checkExpressionValueIsNotNull(text, "result.message");
            tracker.trackError(text);
            String message = details.getMessage();
            if (message == null) {
                message = "";
            }

            AndroidDialogsKt.alert(this, message, null, OkDialogBuilder.INSTANCE).show();
        }

    }

    /**
     * Tracks e.toString(), then shows e.getMessage() in a dialog, using an empty body when the
     * message is null. For example, an IOException without a message is tracked as
     * "java.io.IOException" and the dialog body is blank. Pressing OK or cancelling the dialog
     * finishes this activity.
     */
    public final void showError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        AnalyticsTracker.Companion.getInstance().trackError(e.toString());
        String message = e.getMessage();

        // Builds the error dialog: an OK button and a cancel handler, both of which end the
        // screen.
        final class ErrorDialogBuilder extends Lambda implements Function1 {
            ErrorDialogBuilder() {
                super(1);
            }

            public final void build(AlertBuilder<? extends DialogInterface> builder) {
                Intrinsics.checkParameterIsNotNull(builder, "$receiver");

                final class FinishOnOk extends Lambda implements Function1 {
                    FinishOnOk() {
                        super(1);
                    }

                    public final void onClick(DialogInterface it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        SubscriptionPlanActivity.this.finish();
                    }

                    @Override
                    public Object invoke(Object dialog) {
                        this.onClick((DialogInterface) dialog);
                        return kotlin.Unit.INSTANCE;
                    }
                }

                // Unlike OkDialogBuilder, this OK button finishes the activity instead of only
                // closing the dialog.
                builder.positiveButton(com.garvilix.player.R.string.action_ok, new FinishOnOk());

                final class FinishOnCancel extends Lambda implements Function1 {
                    FinishOnCancel() {
                        super(1);
                    }

                    public final void onCancel(DialogInterface it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        SubscriptionPlanActivity.this.finish();
                    }

                    @Override
                    public Object invoke(Object dialog) {
                        this.onCancel((DialogInterface) dialog);
                        return kotlin.Unit.INSTANCE;
                    }
                }

                // Also covers closing the dialog without OK, such as with Back, so each of those
                // ways of leaving the dialog ends the screen too.
                builder.onCancelled(new FinishOnCancel());
            }

            @Override
            public Object invoke(Object builder) {
                this.build((AlertBuilder) builder);
                return kotlin.Unit.INSTANCE;
            }
        }

        AndroidDialogsKt.alert(this, message != null ? message : "",
                null, new ErrorDialogBuilder()).show();
    }

    /**
     * Each view getter reads its ViewFinder delegate with the matching propertyRefs index. The
     * values 1 to 7 follow the array's order.
     */
    public final Button getMonthlyPlanButton() {
        return (Button) this.monthlyButtonDelegate.getValue(this, propertyRefs[1]);
    }

    public final Button getYearlyPlanButton() {
        return (Button) this.yearlyButtonDelegate.getValue(this, propertyRefs[2]);
    }

    public final TextView getMonthlyPriceTextView() {
        return (TextView) this.monthlyPriceDelegate.getValue(this, propertyRefs[3]);
    }

    public final TextView getYearlyPriceTextView() {
        return (TextView) this.yearlyPriceDelegate.getValue(this, propertyRefs[4]);
    }

    public final View getFreeShippingItem() {
        return (View) this.freeShippingDelegate.getValue(this, propertyRefs[5]);
    }

    public final View getVipStoreAccessItem() {
        return (View) this.vipStoreDelegate.getValue(this, propertyRefs[6]);
    }

    public final View getClassesItem() {
        return (View) this.classesDelegate.getValue(this, propertyRefs[7]);
    }

    /**
     * The first call creates the Billing, and later calls return that same instance.
     */
    public final Billing getBilling() {
        return (Billing) this.billingLazy.getValue();
    }

    public final void closeActivity() {
        this.finish();
    }

    /**
     * Compares the default locale's country with "US", ignoring case. Only then are the three
     * extra perk rows made visible; any other country keeps the layout's visibility.
     */
    public final void showRegionalItems() {
        if (kotlin.text.StringsKt.equals(Locale.getDefault().getCountry(), "US", true)) {
            this.getFreeShippingItem().setVisibility(View.VISIBLE);
            this.getVipStoreAccessItem().setVisibility(View.VISIBLE);
            this.getClassesItem().setVisibility(View.VISIBLE);
        }

    }

    /**
     * The selection is tracked before the login check, so it is counted even when the user
     * abandons authorization. Logged-out users are sent to AuthorizeActivity with requestCode, and
     * the purchase resumes in onActivityResult.
     */
    public final void startMonthlyPurchase() {
        AnalyticsTracker.Companion.getInstance().trackPlanSelected("monthly", SkuIds.instance.getMonthly());
        if (AccountManager.instance.isLoggedIn()) {
            this.purchaseMonthly();
        } else {
            this.pendingMonthlyPurchase = true;
            AuthorizeActivity.Launcher.startForResult$default(AuthorizeActivity.launcher, this, requestCode, 0, 4, null);
        }

    }

    /**
     * Same flow as startMonthlyPurchase, but for the yearly SKU and the yearly pending flag.
     */
    public final void startYearlyPurchase() {
        AnalyticsTracker.Companion.getInstance().trackPlanSelected("yearly", SkuIds.instance.getYearly());
        if (AccountManager.instance.isLoggedIn()) {
            this.purchaseYearly();
        } else {
            this.pendingYearlyPurchase = true;
            AuthorizeActivity.Launcher.startForResult$default(AuthorizeActivity.launcher, this, requestCode, 0, 4, null);
        }

    }

    /**
     * Tracks the purchase start and then asks Billing to buy the monthly SKU. The result is
     * handled on the main thread by onPurchaseResult, and a stream error by showError.
     */
    public final void purchaseMonthly() {
        AnalyticsTracker.Companion.getInstance().trackPurchaseStart(SkuIds.instance.getMonthly());
        this.getBilling().purchase(SkuIds.instance.getMonthly()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Billing.PurchaseResult>() {
            @Override
            public final void accept(Billing.PurchaseResult it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                activity.onPurchaseResult(it);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                activity.showError(it);
            }
        });
    }

    /**
     * Same as purchaseMonthly, but for the yearly SKU.
     */
    public final void purchaseYearly() {
        AnalyticsTracker.Companion.getInstance().trackPurchaseStart(SkuIds.instance.getYearly());
        this.getBilling().purchase(SkuIds.instance.getYearly()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Billing.PurchaseResult>() {
            @Override
            public final void accept(Billing.PurchaseResult it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                activity.onPurchaseResult(it);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                activity.showError(it);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first. When it reports the result as handled, nothing else runs
        // here.
        if (!this.getBilling().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            // The parameter hides the static field, so the value it is compared with is read
            // through Companion.
            if (requestCode == Companion.getRequestCode()) {
                // After a successful login, at most one pending purchase is started, with monthly
                // checked first. Any other result code is tracked as a cancelled authorization.
                if (resultCode == AuthorizeActivity.ResultCode.instance.getCode()) {
                    if (this.pendingMonthlyPurchase) {
                        this.purchaseMonthly();
                    } else if (this.pendingYearlyPurchase) {
                        this.purchaseYearly();
                    }
                } else {
                    AnalyticsTracker.Companion.getInstance().trackAuthCancelled();
                }

                // Both flags are cleared whatever the outcome, so a later result cannot start a
                // stale purchase.
                this.pendingMonthlyPurchase = false;
                this.pendingYearlyPurchase = false;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.garvilix.player.R.layout.activity_subscription_plan);
        this.getToolbar().setTitle(this.getString(com.garvilix.player.R.string.choose_plan));
        this.getToolbar().setNavigationIcon(com.garvilix.player.R.drawable.ic_close_black_24dp);
        this.getToolbar().setNavigationOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                SubscriptionPlanActivity.this.closeActivity();
            }
        });
        // Both buttons stay disabled until the inventory arrives and showPrices enables the plans
        // it found. If the query fails, showError's dialog closes the screen.
        this.getMonthlyPlanButton().setEnabled(false);
        this.getYearlyPlanButton().setEnabled(false);
        this.getMonthlyPlanButton().setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                SubscriptionPlanActivity.this.startMonthlyPurchase();
            }
        });
        this.getYearlyPlanButton().setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                SubscriptionPlanActivity.this.startYearlyPurchase();
            }
        });
        // The first getBilling call here creates the Billing instance. Inventory is delivered on
        // the main thread because showPrices changes views.
        this.getBilling().queryInventory().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).compose(this.getLifecycleProvider()).subscribe(new io.reactivex.functions.Consumer<Inventory>() {
            @Override
            public final void accept(Inventory inventory) {
                Intrinsics.checkParameterIsNotNull(inventory, "inventory");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                Intrinsics.checkExpressionValueIsNotNull(inventory, "inventory");
                SubscriptionPlanActivity.applyInventory(activity, inventory);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                Intrinsics.checkParameterIsNotNull(e, "e");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                Intrinsics.checkExpressionValueIsNotNull(e, "e");
                activity.showError(e);
            }
        });
        // Runs after setContentView, so the perk views already exist.
        this.showRegionalItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the authorization and purchase flows, so
        // the screen can be tracked more than once per visit.
        AnalyticsTracker.Companion.getInstance().trackScreen(AnalyticsEvents.instance.getCurrentScreen());
    }

    /**
     * Static shortcut to Companion.launch for callers outside the class.
     */
    public static void start(Context context) {
        Companion.launch(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final int getRequestCode() {
            return SubscriptionPlanActivity.requestCode;
        }

        /**
         * Starts the activity with an explicit Intent that carries no extras.
         */
        public final void launch(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            context.startActivity(new Intent(context, SubscriptionPlanActivity.class));
        }
    }
}
