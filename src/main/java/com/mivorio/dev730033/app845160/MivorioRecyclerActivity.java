/*
 * Calls setupActivity right after the base onCreate, so the theme is already applied when the
 * layout and hooks run.
 */
package com.mivorio.dev730033.app845160;

import android.os.Bundle;

/**
 * Base for list screens such as dashboards: the screen is set up as it is created, so subclasses
 * find their views right after super.onCreate.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
    }
}
