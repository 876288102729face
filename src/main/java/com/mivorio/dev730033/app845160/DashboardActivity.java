/*
 * Base screen for dashboard activities built on MivorioRecyclerActivity. On creation it either
 * hides the action bar or finds this class's index in getActivityClasses(). It then optionally
 * loads a content ad into the contentAdLayout view and notifies AdLoader. Subclasses choose both
 * behaviours through the two abstract hooks. The options menu adds a share action, which is
 * checked before AppIdProvider and the superclass get the item.
 */
package com.mivorio.dev730033.app845160;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    int activityIndex = -1;
    private ImageView contentImage;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else if (activityIndex == -1) {
            // activityIndex becomes this class's position in getActivityClasses(), matched as
            // package plus "." plus name; it stays -1 when there is no match.
            String actName = getClass().getName();
            String appPkg = getPackageName() + ".";
            activityIndex = -1;
            String[] activities = getActivityClasses();
            int len = activities.length;
            // Entries are simple names relative to the app package: in package a.b, the class
            // a.b.Main matches the entry Main, while an entry holding the full name a.b.Main never
            // matches.
            for (int i = 0; i < len; ++i) {
                if (actName.equals(appPkg + activities[i])) {
                    activityIndex = i;
                    break;
                }
            }
        }

        // The ad container is looked up by id in the content view set by the superclass's
        // onCreate.
        if (shouldShowContentAd()) {
            AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        }

        AdLoader.onActivityCreated();
    }

    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowContentAd();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Added in code after the inflated items, always shown as an action with the share icon.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentImage != null) {
            contentImage.setImageDrawable(null);
            contentImage.setBackgroundDrawable(null);
            contentImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true at the first handler that consumes the item, and false when none does.
        if (item.getItemId() == R.id.share) {
            startActivity(DeviceCapabilities.createShareIntent(this));
            return true;
        } else if (AppIdProvider.handleOptionsItem(this, item)) {
            return true;
        } else if (super.onOptionsItemSelected(item)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
