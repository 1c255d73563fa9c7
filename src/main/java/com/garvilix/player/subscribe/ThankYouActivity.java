/*
 * Confirmation screen shown after a verified subscription purchase. onCreate sets the layout and
 * the confirmed-subscription title, then makes both the toolbar's close icon and the continue
 * button finish the activity. Views are looked up lazily through ViewFinder delegates, each read
 * with its matching propertyRefs entry.
 */
package com.garvilix.player.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.garvilix.player.R;
import com.garvilix.player.utils.BaseActivity;
import com.garvilix.player.utils.ViewFinder;

public final class ThankYouActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Index 0 is used by getToolbar and index 1 by getContinueButton, so the order must match
     * those getters.
     */
    static final KProperty[] propertyRefs = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThankYouActivity.class), "toolbar", "getToolbar()Landroidx/appcompat/widget/Toolbar;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThankYouActivity.class), "continueButton", "getContinueButton()Landroid/widget/Button;"))};
    private final kotlin.properties.ReadOnlyProperty toolbarDelegate = ViewFinder.findView(this, R.id.toolbar);
    /**
     * The button the code calls continue is found by the id close.
     */
    private final kotlin.properties.ReadOnlyProperty continueButtonDelegate = ViewFinder.findView(this, R.id.close);

    public final Toolbar getToolbar() {
        return (Toolbar) this.toolbarDelegate.getValue(this, propertyRefs[0]);
    }

    public final Button getContinueButton() {
        return (Button) this.continueButtonDelegate.getValue(this, propertyRefs[1]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the getters below, because the delegates look the views
        // up in this layout.
        this.setContentView(R.layout.activity_thank_you);
        this.getToolbar().setTitle(this.getString(R.string.subscription_confirmed));
        this.getToolbar().setNavigationIcon(R.drawable.ic_close_black_24dp);
        this.getToolbar().setNavigationOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                ThankYouActivity.this.finish();
            }
        });
        this.getContinueButton().setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                ThankYouActivity.this.finish();
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Called by SubscriptionPlanActivity, which passes itself as the context and then
         * finishes. This screen is left on top with no extras in its Intent.
         */
        public final void launch(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            context.startActivity(new Intent(context, ThankYouActivity.class));
        }
    }
}
