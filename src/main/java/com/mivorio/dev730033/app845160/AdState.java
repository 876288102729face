/*
 * Four int codes, 0 to 3, for the state of an interstitial ad; the class holds only constants and
 * cannot be instantiated.
 */
package com.mivorio.dev730033.app845160;

/**
 * The states of an interstitial ad.
 */
final class AdState {
    static final int LOADING = 0;
    static final int SHOWN = 1;
    static final int FAILED = 2;
    static final int SKIPPED = 3;

    private AdState() {
    }
}
