/*
 * Shows a two-page tabbed pager, a register page then a sign-in page, under a toolbar whose close
 * icon just finishes the screen, and reports each page shown to the analytics tracker. Callers
 * open it through the static Launcher, which writes the starting page and, for result launches,
 * the request code into intent extras under keys kept in static fields. onCreate reads them back
 * under the same keys with matching defaults. The three views come from ViewFinder bindings, each
 * paired with its slot in viewPropertyRefs. finishAuthorization ends the flow, may open the
 * subscription plan screen, and sets the activity result from ResultCode.
 */
package com.garvilix.player.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.garvilix.player.R;
import com.garvilix.player.analytics.AnalyticsTracker;
import com.garvilix.player.subscribe.SubscriptionPlanActivity;
import com.garvilix.player.utils.Analytics;
import com.garvilix.player.utils.BaseActivity;
import com.garvilix.player.utils.ViewFinder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class AuthorizeActivity extends BaseActivity {

  private static final String TAG = "Authorize";
  /**
   * The Launcher writes extras and onCreate reads them through getters of these same fields, so
   * renaming a key changes both sides together.
   */
  private static String startingPageKey = "startingPage";
  private static final int defaultStartingPage = 0;
  /**
   * Only exposed through getDefaultTab; onCreate picks its first page from defaultStartingPage
   * (0), not from this value.
   */
  private static int defaultTab = 1;
  private static String requestCodeKey = "requestCode";

  public final Toolbar getToolbar() {
    // Index 0 must stay the toolbar entry of viewPropertyRefs, as indices 1 and 2 must stay the
    // tab layout and pager.
    return (Toolbar) toolbarProperty.getValue(this, viewPropertyRefs[0]);
  }

  /**
   * Opens the plan screen only on success and only when the stored request code differs from the
   * plan screen's, so a launch made with that code gets just the result. A plain start() leaves
   * requestCode at 0, so a successful sign-in then opens the plan screen.
   */
  public final void finishAuthorization(boolean authorized) {
    Analytics.INSTANCE.onAuthorizationFinished();
    if (authorized) {
            if (requestCode != SubscriptionPlanActivity.Companion.getRequestCode()) {
                SubscriptionPlanActivity.Companion.launch(this);
            }
    }
    // Only a sign-in that succeeded reports the success code; the plan screen purchases on it.
    setResult(authorized ? ResultCode.instance.getCode() : RESULT_CANCELED);
    finish();
  }

  public final TabLayout getTabLayout() {
    return (TabLayout) tabLayoutProperty.getValue(this, viewPropertyRefs[1]);
  }

  public final ViewPager getViewPager() {
    return (ViewPager) viewPagerProperty.getValue(this, viewPropertyRefs[2]);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_authorize);

    getToolbar().setNavigationIcon(R.drawable.ic_close_black_24dp);

    getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        finish();
      }
    });
    // Attached before the adapter and setCurrentItem, so a jump to page 1 is reported through
    // onPageSelected. Staying on page 0 fires no change, which the check below covers.
    getViewPager().addOnPageChangeListener(pageChangeListener);

    getViewPager().setAdapter(new AuthorizePagerAdapter(this, getSupportFragmentManager()));

    getTabLayout().setupWithViewPager(getViewPager());

    // Out-of-range values such as -1 or 5 are ignored, leaving the pager on page 0.
    int startingPage = getIntent().getIntExtra(launcher.getStartingPageKey(), launcher.getDefaultStartingPage());
    if (startingPage >= 0 && startingPage < getViewPager().getAdapter().getCount()) {
      getViewPager().setCurrentItem(startingPage);
    }

    // start() writes no request code extra, so this stays 0 for those launches.
    requestCode = getIntent().getIntExtra(launcher.getRequestCodeKey(), 0);

    if (getViewPager().getCurrentItem() == 0) {
      // Report the first page, which is shown without a page change
      pageChangeListener.onPageSelected(0);
    }

  }


  /**
   * Each binding looks its view up by id; the getters above pass the matching viewPropertyRefs
   * entry.
   */
  private final ReadOnlyProperty toolbarProperty = ViewFinder.bindView(this, R.id.toolbar);
  private final ReadOnlyProperty tabLayoutProperty = ViewFinder.bindView(this, R.id.tabs);
  private final ReadOnlyProperty viewPagerProperty = ViewFinder.bindView(this, R.id.view_pager);
  private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new PageChangeListener();
  /**
   * Set in onCreate and compared in finishAuthorization.
   */
  private int requestCode;

  /**
   * Holds the success code 1, which differs from RESULT_OK (-1) and RESULT_CANCELED (0). Callers
   * must compare against this value rather than RESULT_OK.
   */
  public static final class ResultCode {

    public int getCode() {
      return resultCode;
    }

    private ResultCode() {
      ResultCode.instance = this;
      resultCode = 1;
    }

    public static ResultCode instance;

    private static int resultCode = 1;

    static {
      // Runs once when the class loads, so instance is set before any getCode call.
      new ResultCode();
    }
  }

  public final static class Launcher {
    private Launcher() {
    }

    public Launcher(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Bit 4 of mask marks startingPage as omitted. For example, mask 4 opens page 0 whatever is
     * passed, while mask 0 uses the argument.
     */
    public static void startForResult$default(Launcher launcher, Activity activity, int requestCode, int startingPage, int mask, Object marker) {
      launcher.startForResult(activity, requestCode, (mask & 4) != 0 ? launcher.getDefaultStartingPage() : startingPage);
    }

    /**
     * Here bit 2 of mask marks startingPage as omitted, falling back to page 0.
     */
    public static void start$default(Launcher launcher, Context context, int startingPage, int mask, Object marker) {
      launcher.start(context, (mask & 2) != 0 ? launcher.getDefaultStartingPage() : startingPage);
    }

    public final void startForResult(Activity activity, int requestCode, int startingPage) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      Intent intent = new Intent(activity, AuthorizeActivity.class);
      intent.putExtra(getRequestCodeKey(), requestCode);
      intent.putExtra(getStartingPageKey(), startingPage);
      // The request code goes both into the extras and to startActivityForResult, so the opened
      // screen can compare it in finishAuthorization.
      activity.startActivityForResult(intent, requestCode);
    }

    public final void start(Context context) {
      start(context, getDefaultStartingPage());
    }

    public final void start(Context context, int startingPage) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intent intent = new Intent(context, AuthorizeActivity.class);
      intent.putExtra(getStartingPageKey(), startingPage);
      context.startActivity(intent);
    }

    public final String getStartingPageKey() {
      return AuthorizeActivity.getStartingPageKey();
    }

    public final int getDefaultStartingPage() {
      return AuthorizeActivity.getDefaultStartingPage();
    }

    public final int getDefaultTab() {
      return AuthorizeActivity.getDefaultTab();
    }

    public final String getRequestCodeKey() {
      return AuthorizeActivity.getRequestCodeKey();
    }


  }

  /**
   * Single shared instance; the null marker only selects the public constructor.
   */
  public static final Launcher launcher = new Launcher(null);

  public static void start(Context context) {
    launcher.start(context);
  }

  public static void start(Context context, int startingPage) {
    launcher.start(context, startingPage);
  }

  /**
   * Entry order toolbar, tabLayout, viewPager matches indices 0, 1 and 2 used by the getters.
   */
  static final KProperty[] viewPropertyRefs = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AuthorizeActivity.class), "toolbar", "getToolbar()Landroidx/appcompat/widget/Toolbar;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AuthorizeActivity.class), "tabLayout", "getTabLayout()Lcom/google/android/material/tabs/TabLayout;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AuthorizeActivity.class), "viewPager", "getViewPager()Landroidx/viewpager/widget/ViewPager;"))};

  public static final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    @Override
    public void onPageSelected(int newPage) {
      // Maps the page index to a screen name, so page 0 and page 1 are tracked separately.
      AnalyticsTracker.Companion.getInstance().trackScreen(AuthorizeTabFragments.getTabName(newPage));
    }
  }
  public static final class AuthorizePagerAdapter extends FragmentPagerAdapter {
    @Override
    public Fragment getItem(int position)
    {
      return AuthorizeTabFragments.newFragment(position);
    }


    public String getTitle(int position) {
      // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
      return this.titles[position];
    }

    @Override
    public int getCount() {
      // Always 2, so the titles array also fixes how many pages getItem is asked for.
      return this.titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return this.getTitle(position);
    }

    private final String[] titles;
    private final Context context;

    public AuthorizePagerAdapter(Context context, FragmentManager fragmentManager) {
      super(fragmentManager);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
      this.context = context;
      // Index 0 is the register title and index 1 the sign-in title, matching the page order
      // AuthorizeTabFragments builds.
      String[] titleArray = new String[2];
      titleArray[0] = context.getString(R.string.register_1);
      titleArray[1] = context.getString(R.string.action_sign_in);
      this.titles = titleArray;
    }
  }
  public final static String getStartingPageKey() {
    return startingPageKey;
  }

  public final static int getDefaultStartingPage() {
    return defaultStartingPage;
  }

  public final static int getDefaultTab() {
    return defaultTab;
  }

  public final static String getRequestCodeKey() {
    return requestCodeKey;
  }
}
