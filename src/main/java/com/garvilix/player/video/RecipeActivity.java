/*
 * Shows one video, whose id arrives as the "id" intent extra. Each onStart shows the progress bar
 * and, when the id is non-empty, fetches the video. On the main thread it then hides the bar and
 * puts the fragment DetailsFragmentFactory builds from that video into the container. A failed
 * fetch is only logged. The toolbar's close icon finishes the activity.
 */
package com.garvilix.player.video;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.garvilix.player.R;
import com.garvilix.player.fullscreen.DetailsFragmentFactory;
import com.garvilix.player.legacy.ContentRepository;
import com.garvilix.player.legacy.Video;
import com.garvilix.player.utils.BaseActivity;
import com.garvilix.player.utils.ViewFinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class RecipeActivity extends BaseActivity {

    /**
     * Read through getToolbar with delegatedProperties[0]; progressBarProperty below uses index 1.
     */
    private final ReadOnlyProperty toolbarProperty = ViewFinder.bindView(this, R.id.toolbar);
    private final ReadOnlyProperty progressBarProperty = ViewFinder.bindView(this, R.id.progress_bar);

    public final Toolbar getToolbar() {
        return (Toolbar)toolbarProperty.getValue(this, delegatedProperties[0]);
    }

    public final ProgressBar getProgressBar() {
        return (ProgressBar)progressBarProperty.getValue(this, delegatedProperties[1]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        getToolbar().setNavigationIcon(R.drawable.ic_close_black_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown on every start, before the id check, so it stays visible when no id is given or
        // the fetch fails.
        getProgressBar().setVisibility(View.VISIBLE);
        String idFromIntent = getIntent().getStringExtra("id");
        // A missing extra becomes an empty string, so the single length check below covers both a
        // null and an empty id.
        if (idFromIntent == null) {
            idFromIntent = "";
        }

        if (idFromIntent.length() > 0) {
            // observeOn moves the result to the main thread because the success handler changes
            // views and commits a fragment transaction.
            ContentRepository.VideoService.fetchVideo(idFromIntent).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Consumer<Video>() {
                @Override
                public final void accept(Video item) {
                    Intrinsics.checkParameterIsNotNull(item, "item");
                    // INVISIBLE hides the bar but keeps its space in the layout, unlike GONE.
                    getProgressBar().setVisibility(View.INVISIBLE);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // replace first removes whatever fragment sits in R.id.container, so a fetch
                    // on a later onStart swaps the fragment rather than stacking a second one.
                    transaction.replace(R.id.container, DetailsFragmentFactory.Companion.newInstance(item), "details").commit();
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable error) {
                    // Nothing else reacts to the error: the bar stays visible and the container
                    // keeps its previous content.
                    Log.e("Recipe", "Error getting video", error);
                }
            });
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Order matters: index 0 is toolbar and index 1 is progressBar, as the getters read them.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecipeActivity.class),
                    "toolbar",
                    "getToolbar()Landroidx/appcompat/widget/Toolbar;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecipeActivity.class),
                    "progressBar",
                    "getProgressBar()Landroid/widget/ProgressBar;"))};
    public static final RecipeActivity.Companion Companion = new RecipeActivity.Companion(null);
}
