package com.velleren.touchdiary.ui;

import android.support.v4.app.Fragment;

/**
 * The splash content (AppSplash.ShowFragment position 0): an empty fragment.
 */
public class FragmentSplash extends Fragment {
    public static FragmentSplash newInstance() {
        return new FragmentSplash();
    }
}
