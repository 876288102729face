package com.mivorio.dev730033.app845160;

/**
 * Stand-in for the ad network's settings, which are not rebuilt here: the ad sizes asked for.
 */
final class AdConfig {

    enum AdSize {
        CONTENT
    }

    private AdConfig() {
    }
}
