package com.garvilix.player.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import c.c.a.b_2;
import c.c.b.g;
import c.c.b.j;
import c.c.b.k;
import c.c.b.o;
import c.c.b.q;
import c.c_2;
import c.d_2;
import c.f.f_2;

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

/**
 * Plan picker for the monthly and yearly subscriptions. Buttons stay disabled until the store
 * returns prices. Buying requires a login first, and a successful purchase is verified with the
 * account before the thank-you screen opens.
 */
public final class SubscriptionPlanActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Request code for the login screen. onActivityResult only looks for it after Billing declines
     * the result.
     */
    private static int requestCode = 823;
    /**
     * Each getter reads its entry by index, so this order must match: 0 toolbar through 7
     * classesItem, then 8 billing.
     */
    static final f_2[] propertyRefs = new f_2[]{q.a(new o(q.a(SubscriptionPlanActivity.class), "toolbar", "getToolbar()Landroidx/appcompat/widget/Toolbar;")),
            q.a(new o(q.a(SubscriptionPlanActivity.class), "monthlyPlanButton", "getMonthlyPlanButton()Landroid/widget/Button;")),
            q.a(new o(q.a(SubscriptionPlanActivity.class), "yearlyPlanButton", "getYearlyPlanButton()Landroid/widget/Button;")),
            q.a(new o(q.a(SubscriptionPlanActivity.class), "monthlyPriceTextView", "getMonthlyPriceTextView()Landroid/widget/TextView;")),
            q.a(new o(q.a(SubscriptionPlanActivity.class), "yearlyPriceTextView", "getYearlyPriceTextView()Landroid/widget/TextView;")),
            q.a(new o(q.a(SubscriptionPlanActivity.class), "freeShippingItem", "getFreeShippingItem()Landroid/view/View;")),
            q.a(new o(q.a(SubscriptionPlanActivity.class), "vipStoreAccessItem", "getVipStoreAccessItem()Landroid/view/View;")),
            q.a(new o(q.a(SubscriptionPlanActivity.class), "classesItem", "getClassesItem()Landroid/view/View;")),
            q.a(new o(q.a(SubscriptionPlanActivity.class), "billing", "getBilling()Lcom/garvilix/player/billing/Billing;"))};
    /**
     * Records which plan was tapped before the login screen opened, so the purchase can resume
     * after login. Both flags are cleared after any result carrying requestCode.
     */
    private boolean pendingMonthlyPurchase;
    private boolean pendingYearlyPurchase;
    /**
     * These lookups resolve on access, so the view getters are only usable after setContentView in
     * onCreate.
     */
    private final c.d.a_2 toolbarDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.toolbar);
    private final c.d.a_2 monthlyButtonDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.select_monthly);
    private final c.d.a_2 yearlyButtonDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.select_yearly);
    private final c.d.a_2 monthlyPriceDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.monthly_price);
    private final c.d.a_2 yearlyPriceDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.yearly_price);
    private final c.d.a_2 freeShippingDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.free_shipping);
    private final c.d.a_2 vipStoreDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.vip_store);
    private final c.d.a_2 classesDelegate = ViewFinder.findView(this, com.garvilix.player.R.id.classes);
    private final c_2 billingLazy;

    public SubscriptionPlanActivity() {

        final class BillingProviderFactory extends k implements c.c.a.a_2 {
            BillingProviderFactory() {
                super(0);
            }

            @Override
            public Object a() {
                return this.create();
            }

            public final Billing create() {
                return new Billing((Activity) SubscriptionPlanActivity.this);
            }
        }

        // Billing is built on the first getBilling call and reused after that, so every purchase
        // and query shares one instance.
        this.billingLazy = d_2.a((c.c.a.a_2) (new BillingProviderFactory()));
    }

    /**
     * A plan's button is enabled only if the store returned details for its SKU. Without them the
     * button keeps the disabled state set in onCreate. Both results, null included, are still
     * passed to PlanPriceStore.
     */
    private final void showPrices(Inventory inventory) {
        final SkuDetails monthly = inventory.getSkuDetails(SkuIds.instance.getMonthly());
        final SkuDetails yearly = inventory.getSkuDetails(SkuIds.instance.getYearly());
        PlanPriceStore.setPrice(monthly);
        PlanPriceStore.setPrice(yearly);
        String monthlyPrice;
        if (monthly != null) {
            this.getMonthlyPlanButton().setEnabled(true);
            TextView monthlyPriceView = this.getMonthlyPriceTextView();
            String formatted = this.getString(com.garvilix.player.R.string.monthly_price);
            Object[] args = new Object[]{monthly.getPrice()};
            // The store's price string fills the template's placeholder. For example, a "%s" slot
            // and the price "$4.99" gives "$4.99".
            monthlyPrice = String.format(formatted, args);
            j.a(monthlyPrice, "java.lang.String.format(this, *args)");
            monthlyPriceView.setText(monthlyPrice);
        } else {
            this.getMonthlyPlanButton().setEnabled(false);
        }

        String yearlyPrice;
        if (yearly != null) {
            this.getYearlyPlanButton().setEnabled(true);
            TextView yearlyPriceView = this.getYearlyPriceTextView();
            yearlyPrice = this.getString(com.garvilix.player.R.string.yearly_price);
            Object[] yearlyArgs = new Object[]{yearly.getPrice()};
            monthlyPrice = String.format(yearlyPrice, yearlyArgs);
            j.a(monthlyPrice, "java.lang.String.format(this, *args)");
            yearlyPriceView.setText(monthlyPrice);
        } else {
            this.getYearlyPlanButton().setEnabled(false);
        }
    }

    /**
     * Static entry point that the inventory subscriber in onCreate calls.
     */
    public static final void applyInventory(SubscriptionPlanActivity activity, Inventory inventory) {
        activity.showPrices(inventory);
    }

    public static final int getRequestCode() {
        return requestCode;
    }

    public final Toolbar getToolbar() {
        return (Toolbar) this.toolbarDelegate.a(this, propertyRefs[0]);
    }

    /**
     * Three outcomes. On success the purchase token is verified, then the thank-you screen opens.
     * Response code -1005 is tracked as a cancel and shows nothing. Any other failure is tracked
     * and shown in an OK-only dialog that leaves this screen open.
     */
    public final void onPurchaseResult(Billing.PurchaseResult purchaseResult) {
        j.b(purchaseResult, "purchaseResult");
        PurchaseDetails details = purchaseResult.getDetails();
        if (details.isSuccessful()) {
            AccountManager.instance.verifyPurchase(purchaseResult.getPurchaseToken()).a(io.a.a.b.a_2.a()).c((io.a.d.e_2) (new io.a.d.e_2<Subscription>() {
                @Override
                public final void a(Subscription it) {
                    j.b(it, "it");
                    Analytics.instance.trackSubscribed();
                    ThankYouActivity.Companion.launch((Context) SubscriptionPlanActivity.this);
                    // Finishing here means Back from the thank-you screen does not return to the
                    // plan picker.
                    SubscriptionPlanActivity.this.finish();
                }
            }));
        } else if (details.getResponseCode() == -1005) {
            AnalyticsTracker.Companion.getInstance().trackCancel();
        } else {
            Tracker tracker = AnalyticsTracker.Companion.getInstance();
            String text = details.getMessage();
            j.a(text, "result.message");
            tracker.trackError(text);
            String message = details.getMessage();
            // A failure with no message still shows the dialog, with empty text.
            if (message == null) {
                message = "";
            }

            AndroidDialogsKt.a((Activity) this, (CharSequence) message, (String) null, (b_2) OkDialogBuilder.INSTANCE, 2, (Object) null).a();
        }

    }

    /**
     * Shared by inventory and purchase failures. Both the OK button and cancelling the dialog
     * finish the activity, so the picker never stays open after one of these errors.
     */
    public final void showError(Throwable e) {
        j.b(e, "e");
        AnalyticsTracker.Companion.getInstance().trackError(e.toString());
        String message = e.getMessage();

        final class ErrorDialogBuilder extends k implements b_2 {
            ErrorDialogBuilder() {
                super(1);
            }

            public final void build(AlertBuilder<? extends DialogInterface> $receiver) {
                j.b($receiver, "$receiver");

                final class FinishOnOk extends k implements b_2 {
                    FinishOnOk() {
                        super(1);
                    }

                    public final void onClick(DialogInterface it) {
                        j.b(it, "it");
                        SubscriptionPlanActivity.this.finish();
                    }

                    @Override
                    public Object invoke(Object dialog) {
                        this.onClick((DialogInterface) dialog);
                        return c.k.a;
                    }
                }

                $receiver.a(com.garvilix.player.R.string.action_ok, (b_2) (new FinishOnOk()));

                final class FinishOnCancel extends k implements b_2 {
                    FinishOnCancel() {
                        super(1);
                    }

                    public final void onCancel(DialogInterface it) {
                        j.b(it, "it");
                        SubscriptionPlanActivity.this.finish();
                    }

                    @Override
                    public Object invoke(Object dialog) {
                        this.onCancel((DialogInterface) dialog);
                        return c.k.a;
                    }
                }

                $receiver.a((b_2) (new FinishOnCancel()));
            }

            @Override
            public Object invoke(Object builder) {
                this.build((AlertBuilder) builder);
                return c.k.a;
            }
        }

        // A null exception message becomes empty dialog text.
        AndroidDialogsKt.a((Activity) this, (CharSequence) (message != null ? message : ""),
                (String) null, (b_2) (new ErrorDialogBuilder()), 2, (Object) null).a();
    }

    public final Button getMonthlyPlanButton() {
        return (Button) this.monthlyButtonDelegate.a(this, propertyRefs[1]);
    }

    public final Button getYearlyPlanButton() {
        return (Button) this.yearlyButtonDelegate.a(this, propertyRefs[2]);
    }

    public final TextView getMonthlyPriceTextView() {
        return (TextView) this.monthlyPriceDelegate.a(this, propertyRefs[3]);
    }

    public final TextView getYearlyPriceTextView() {
        return (TextView) this.yearlyPriceDelegate.a(this, propertyRefs[4]);
    }

    public final View getFreeShippingItem() {
        return (View) this.freeShippingDelegate.a(this, propertyRefs[5]);
    }

    public final View getVipStoreAccessItem() {
        return (View) this.vipStoreDelegate.a(this, propertyRefs[6]);
    }

    public final View getClassesItem() {
        return (View) this.classesDelegate.a(this, propertyRefs[7]);
    }

    public final Billing getBilling() {
        c_2 lazy = this.billingLazy;
        f_2 property = propertyRefs[8];
        return (Billing) lazy.a();
    }

    public final void closeActivity() {
        this.finish();
    }

    /**
     * The extra perks appear only when the device locale's country matches "US", compared without
     * regard to case. Everywhere else they keep the visibility set in the layout.
     */
    public final void showRegionalItems() {
        if (c.h.e_2.a(Locale.getDefault().getCountry(), "US", true)) {
            this.getFreeShippingItem().setVisibility(View.VISIBLE);
            this.getVipStoreAccessItem().setVisibility(View.VISIBLE);
            this.getClassesItem().setVisibility(View.VISIBLE);
        }

    }

    /**
     * The selection is tracked before the login check, so it is counted even if the login is then
     * abandoned.
     */
    public final void startMonthlyPurchase() {
        AnalyticsTracker.Companion.getInstance().trackPlanSelected("monthly", SkuIds.instance.getMonthly());
        if (AccountManager.instance.isLoggedIn()) {
            this.purchaseMonthly();
        } else {
            // Not logged in: remember the choice and open the login screen. onActivityResult picks
            // the purchase back up.
            this.pendingMonthlyPurchase = true;
            AuthorizeActivity.Launcher.startForResult(AuthorizeActivity.launcher, (Activity) this, requestCode, 0, 4, (Object) null);
        }

    }

    public final void startYearlyPurchase() {
        AnalyticsTracker.Companion.getInstance().trackPlanSelected("yearly", SkuIds.instance.getYearly());
        if (AccountManager.instance.isLoggedIn()) {
            this.purchaseYearly();
        } else {
            this.pendingYearlyPurchase = true;
            AuthorizeActivity.Launcher.startForResult(AuthorizeActivity.launcher, (Activity) this, requestCode, 0, 4, (Object) null);
        }

    }

    /**
     * Assumes the user is logged in. Results go to onPurchaseResult and errors to showError, which
     * closes the screen.
     */
    public final void purchaseMonthly() {
        AnalyticsTracker.Companion.getInstance().trackPurchaseStart(SkuIds.instance.getMonthly());
        this.getBilling().purchase(SkuIds.instance.getMonthly()).a(io.a.a.b.a_2.a()).a((io.a.d.e_2) (new io.a.d.e_2<Billing.PurchaseResult>() {
            @Override
            public final void a(Billing.PurchaseResult it) {
                j.b(it, "it");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                j.a(it, "it");
                activity.onPurchaseResult(it);
            }
        }), (io.a.d.e_2) (new io.a.d.e_2<Throwable>() {
            @Override
            public final void a(Throwable it) {
                j.b(it, "it");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                j.a(it, "it");
                activity.showError(it);
            }
        }));
    }

    /**
     * Same flow as purchaseMonthly, but for the yearly SKU.
     */
    public final void purchaseYearly() {
        AnalyticsTracker.Companion.getInstance().trackPurchaseStart(SkuIds.instance.getYearly());
        this.getBilling().purchase(SkuIds.instance.getYearly()).a(io.a.a.b.a_2.a()).a((io.a.d.e_2) (new io.a.d.e_2<Billing.PurchaseResult>() {
            @Override
            public final void a(Billing.PurchaseResult it) {
                j.b(it, "it");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                j.a(it, "it");
                activity.onPurchaseResult(it);
            }
        }), (io.a.d.e_2) (new io.a.d.e_2<Throwable>() {
            @Override
            public final void a(Throwable it) {
                j.b(it, "it");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                j.a(it, "it");
                activity.showError(it);
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the first chance at every result. Only results it does not handle are
        // checked against the login request code.
        if (!this.getBilling().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == Companion.getRequestCode()) {
                if (resultCode == AuthorizeActivity.ResultCode.instance.getCode()) {
                    // Monthly is checked first, so if both flags were somehow set, the monthly
                    // plan is bought.
                    if (this.pendingMonthlyPurchase) {
                        this.purchaseMonthly();
                    } else if (this.pendingYearlyPurchase) {
                        this.purchaseYearly();
                    }
                } else {
                    // Any result code other than the login success code counts as a cancelled
                    // login, and no purchase starts.
                    AnalyticsTracker.Companion.getInstance().trackAuthCancelled();
                }

                // Cleared whatever the outcome, so a later unrelated login cannot start a stale
                // purchase.
                this.pendingMonthlyPurchase = false;
                this.pendingYearlyPurchase = false;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.garvilix.player.R.layout.activity_subscription_plan);
        this.getToolbar().setTitle((CharSequence) this.getString(com.garvilix.player.R.string.choose_plan));
        this.getToolbar().setNavigationIcon(com.garvilix.player.R.drawable.ic_close_black_24dp);
        this.getToolbar().setNavigationOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                SubscriptionPlanActivity.this.closeActivity();
            }
        }));
        // Disabled until showPrices confirms the SKU exists. If the query fails, showError closes
        // the screen before they are ever enabled.
        this.getMonthlyPlanButton().setEnabled(false);
        this.getYearlyPlanButton().setEnabled(false);
        this.getMonthlyPlanButton().setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                SubscriptionPlanActivity.this.startMonthlyPurchase();
            }
        }));
        this.getYearlyPlanButton().setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                SubscriptionPlanActivity.this.startYearlyPurchase();
            }
        }));
        // Inventory arrives asynchronously. Success fills in the prices; failure goes to
        // showError.
        this.getBilling().queryInventory().a(io.a.a.b.a_2.a()).b(this.getLifecycleProvider()).a((io.a.d.e_2) (new io.a.d.e_2<Inventory>() {
            @Override
            public final void a(Inventory inventory) {
                j.b(inventory, "inventory");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                j.a(inventory, "inventory");
                SubscriptionPlanActivity.applyInventory(activity, inventory);
            }
        }), (io.a.d.e_2) (new io.a.d.e_2<Throwable>() {
            @Override
            public final void a(Throwable e) {
                j.b(e, "e");
                SubscriptionPlanActivity activity = SubscriptionPlanActivity.this;
                j.a(e, "e");
                activity.showError(e);
            }
        }));
        this.showRegionalItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, including the return from the login screen.
        AnalyticsTracker.Companion.getInstance().trackScreen(AnalyticsEvents.instance.getCurrentScreen());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g $constructor_marker) {
            this();
        }

        public final int getRequestCode() {
            return SubscriptionPlanActivity.requestCode;
        }

        /**
         * Takes no extras; the plans come from the billing inventory.
         */
        public final void launch(Context context) {
            j.b(context, "context");
            context.startActivity(new Intent(context, SubscriptionPlanActivity.class));
        }
    }
}
