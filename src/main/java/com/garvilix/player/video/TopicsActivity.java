/*
 * Lists topics in a vertical RecyclerView with a search box that filters them by title. Each
 * onResume calls AnalyticsTracker's trackScreen and reloads topics from CourseService, keeping
 * only items whose ItemInfoLoader reports them available. showTopics turns those items into rows,
 * stores them in topics and hands them to the shared adapter. Search text filters the stored rows
 * into the adapter, and closing the search restores all of them. A row tap passes the item's id to
 * TopicDetailsActivity, and the toolbar arrow finishes this screen and starts MainActivity with
 * the recipes section.
 */
package com.garvilix.player.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.garvilix.player.R;
import com.garvilix.player.analytics.AnalyticsEvents;
import com.garvilix.player.analytics.AnalyticsTracker;
import com.garvilix.player.content.ContentKeys;
import com.garvilix.player.content.ItemInfoLoader;
import com.garvilix.player.content.api.CourseService;
import com.garvilix.player.model.DetailItem;
import com.garvilix.player.details.TopicDetailsActivity;
import com.garvilix.player.http.Sections;
import com.garvilix.player.main.MainActivity;
import com.garvilix.player.utils.AdapterRow;
import com.garvilix.player.utils.BaseActivity;
import com.garvilix.player.utils.DimensionUtils;
import com.garvilix.player.utils.ViewFinder;
import com.garvilix.player.widgets.PreCachingLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.rxkotlin.SubscribersKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class TopicsActivity extends BaseActivity  {
    /**
     * Density-independent inset, converted to pixels in onCreate and applied to both the left and
     * right of every list item.
     */
    private static final int SPACING_DP = 8;

    private final ReadOnlyProperty toolbarProperty = ViewFinder.bindView(this, R.id.toolbar);
    private final ReadOnlyProperty searchViewProperty = ViewFinder.bindView(this, R.id.search_view);
    private final ReadOnlyProperty progressBarProperty = ViewFinder.bindView(this, R.id.progress_bar);
    private final ReadOnlyProperty recyclerViewProperty = ViewFinder.bindView(this, R.id.recycler_view);
    /**
     * Built on the first getAdapter call and reused afterwards, so the search listener, the close
     * listener, showTopics and the click subscription all work on one adapter.
     */
    private final Lazy adapterLazy = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return createAdapter();
        }

        public final TopicsAdapter createAdapter() {
            return new TopicsAdapter(TopicsActivity.this);
        }
    });

    private final Lazy layoutManagerLazy = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return createLayoutManager();
        }

        public final PreCachingLinearLayoutManager createLayoutManager() {
            return new PreCachingLinearLayoutManager(TopicsActivity.this, RecyclerView.VERTICAL, false);
        }
    });

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            Intrinsics.checkParameterIsNotNull(newText, "newText");
            Log.d("search", "onQueryTextChange " + newText);
            // Filters the full stored list rather than what the adapter shows now, so deleting
            // characters from the query widens the results again.
            Iterable rows = topics;
            Collection matches = new ArrayList();
            Iterator iterator = rows.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                AdapterRow row = (AdapterRow)element;

                String title = row.getData().getString(ContentKeys.Companion.getTitleKey());
                // A row without a title is matched as an empty string, which contains only the
                // empty query; an empty query therefore matches every row.
                if (title == null) {
                    title = "";
                }

                // Case-insensitive substring test: the query "pas" matches a title "Pasta Basics"
                // but not "Soups".
                boolean matched = StringsKt.contains(title, newText, true);
                if (matched) {
                    matches.add(element);
                }
            }

            getAdapter().updateItems((List)matches);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Intrinsics.checkParameterIsNotNull(query, "query");
            Log.d("search", "onQueryTextSubmit " + query);
            // Submitting only logs, because the list is already filtered as each character is
            // typed.
            return true;
        }
    };

    /**
     * Starts empty, so a search or a close before the first load leaves the adapter with no rows.
     */
    private List<AdapterRow> topics = CollectionsKt.emptyList();

    public final Toolbar getToolbar() {
        return (Toolbar)toolbarProperty.getValue(this, delegatedProperties[0]);
    }

    public final SearchView getSearchView() {
        return (SearchView)searchViewProperty.getValue(this, delegatedProperties[1]);
    }

    public final ProgressBar getProgressBar() {
        return (ProgressBar)progressBarProperty.getValue(this, delegatedProperties[2]);
    }

    public final RecyclerView getRecyclerView() {
        return (RecyclerView)recyclerViewProperty.getValue(this, delegatedProperties[3]);
    }

    public final TopicsAdapter getAdapter() {
        return (TopicsAdapter)adapterLazy.getValue();
    }

    public final PreCachingLinearLayoutManager getLayoutManager() {
        return (PreCachingLinearLayoutManager)layoutManagerLazy.getValue();
    }

    public final void openRecipes() {
        // Finishes this screen first, then starts MainActivity with the recipes section.
        this.finish();
        MainActivity.Companion.start(this, Sections.INSTANCE.getRecipes());
    }

    public final void showTopics(List<? extends DetailItem> topics) {
        Intrinsics.checkParameterIsNotNull(topics, "topics");
        // The stored rows are replaced before the adapter gets them, so later searches and close
        // events work from the newest load.
        this.topics = TopicsAdapter.Companion.toRows(topics);
        this.getAdapter().setItems(this.topics);
        this.getProgressBar().setVisibility(View.GONE);
    }

    public final void loadTopics() {
        // Only the third (String) argument takes its default. The 1000 and 0 are passed
        // explicitly.
        SubscribersKt.subscribeBy((new CourseService()).fetchTopics(1000, 0).filter(new Predicate<DetailItem>() {
            @Override
            public final boolean test(DetailItem it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return new ItemInfoLoader(TopicsActivity.this, it).isAvailable();
            }
        }).toList().observeOn(AndroidSchedulers.mainThread()), new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                Log.e("Topics", "Error getting topics", error);
                return Unit.INSTANCE;
            }
        }, new Function1() {
            @Override
            public Object invoke(Object result) {
                this.onLoaded((List)result);
                return Unit.INSTANCE;
            }

            public final void onLoaded(List it) {
                showTopics(it);
            }
        });
    }

    public final List<AdapterRow> getTopics() {
        return this.topics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topics);
        this.getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        this.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                openRecipes();
            }
        });
        this.getToolbar().setTitle(this.getString(R.string.categories));
        this.getSearchView().setOnQueryTextListener(this.queryListener);
        // Restores the full stored list; returning true tells SearchView this listener handles the
        // close, so it skips its default of clearing the query and collapsing.
        this.getSearchView().setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public final boolean onClose() {
                getAdapter().updateItems(topics);
                return true;
            }
        });
        this.getRecyclerView().setLayoutManager(this.getLayoutManager());
        this.getRecyclerView().setAdapter(this.getAdapter());
        // Subscribed once per onCreate; each emitted item is opened through openDetailsFor.
        this.getAdapter().getItemClicks().subscribe(new Consumer<DetailItem>() {
            @Override
            public final void accept(DetailItem it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                openDetailsFor(TopicsActivity.this, it);
            }
        });
        // Converts SPACING_DP for this device's display before building the decoration, so the
        // decoration receives pixels.
        int spacingPx = DimensionUtils.INSTANCE.dpToPx(this, SPACING_DP);
        this.getRecyclerView().addItemDecoration(new TopicsActivity.SpacingDecoration(spacingPx));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls on this reused instance see it rather
        // than the one that first started the activity.
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the screen is tracked and topics reload each
        // time; each finished load replaces the stored rows.
        AnalyticsTracker.Companion.getInstance().trackScreen(AnalyticsEvents.Companion.getTopicsScreen());
        this.loadTopics();
    }

    private final void openDetails(DetailItem item) {
        TopicDetailsActivity.Companion.startWithId(this, item.getId());
    }

    /**
     * Static entry the click subscription uses to reach the private openDetails on the given
     * activity.
     */
    public static final void openDetailsFor(TopicsActivity activity, DetailItem item) {
        activity.openDetails(item);
    }

    /**
     * The first four entries, in order, match indices 0 to 3 read by the view getters; the adapter
     * and layout manager come from their Lazy fields instead.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TopicsActivity.class), "toolbar", "getToolbar()Landroidx/appcompat/widget/Toolbar;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TopicsActivity.class), "searchView", "getSearchView()Landroidx/appcompat/widget/SearchView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TopicsActivity.class), "progressBar", "getProgressBar()Landroid/widget/ProgressBar;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TopicsActivity.class), "recyclerView", "getRecyclerView()Landroidx/recyclerview/widget/RecyclerView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TopicsActivity.class), "adapter", "getAdapter()Lcom/garvilix/player/video/TopicsAdapter;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TopicsActivity.class), "layoutManager", "getLayoutManager()Lcom/garvilix/player/widgets/PreCachingLinearLayoutManager;"))};
    public static final TopicsActivity.Companion Companion = new TopicsActivity.Companion(null);

    public static final class Companion {
        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Starts the screen with a plain intent that carries no extras.
            context.startActivity(new Intent(context, TopicsActivity.class));
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Gives each item the same horizontal inset without touching vertical spacing.
     */
    public static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            Intrinsics.checkParameterIsNotNull(outRect, "outRect");
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            // Only left and right are set; RecyclerView resets outRect to zero before calling
            // this, so top and bottom stay 0.
            outRect.left = this.spacing;
            outRect.right = this.spacing;
        }

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }
    }
}
