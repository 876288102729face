/*
 * Subclasses fill in abstract hooks; onCreate applies getThemeResId before the framework creates
 * the activity, and setupActivity, called by the subclass once ready, runs the hooks in order:
 * layout, title, Up button, then ads.
 */
package com.mivorio.dev730033.app845160;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base for the app's screens: sets the theme before the activity is created, and on
 * setupActivity() the layout, title, Up button and ads that the subclass asks for.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Whether ads may show under a restriction; "none" restricts nothing.
     */
    public static class ContentRestriction {
        /**
         * Only the exact string "none" is allowed; null or any other value refuses.
         */
        public boolean isAllowed(Context context, String restriction) {
            return "none".equals(restriction);
        }
    }

    public abstract String[] getActivityClasses();

    protected abstract boolean isHomeEnabled();

    protected abstract boolean shouldShowAds();

    protected abstract String getSectionName();

    protected abstract String getTitleText();

    protected abstract void setLayout();

    public int getThemeResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be in place before super.onCreate so the window and action bar are built
        // from it.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
    }

    protected void setupActivity() {
        // The layout goes first so an action bar it supplies exists when getSupportActionBar is
        // asked.
        setLayout();
        setTitle(getTitleText());
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar leaves it null, and the Up setting is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeEnabled());
        }
        if (shouldShowAds()) {
            loadAds();
        }
    }

    /**
     * Readies the interstitial that IntentLauncher shows; subclasses call this first, then load
     * their content ad.
     */
    public void loadAds() {
        AdLoader.loadInterstitial(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is tried first; other items fall through to the framework, which returns false for
        // ones it does not know.
        return AppIdProvider.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
}
