/*
 * Extends the Cast expanded controller screen with an options menu that holds a cast route button.
 */
package com.garvilix.player.cast;

import android.view.Menu;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.garvilix.player.R;

public final class ExpandedControlsActivity extends ExpandedControllerActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        // The base menu is set up first, then this menu is inflated and the route button is wired
        // to its item; returning true shows the menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

}
