package com.velleren.touchdiary.util;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the ad service: ads are not served here, so the banner is an empty support
 * Fragment that only holds the slot an ad banner would fill.
 */
public class AdService {
    public static class BannerFragment extends Fragment {
        public static BannerFragment newInstance() {
            return new BannerFragment();
        }
    }
}
