/*
 * Holds a public list of fragments that the constructor fills with exactly one fragment. The
 * constructor replaces the list made by the field initializer, and callers can still add more
 * fragments later.
 */
package com.galberex.cn.model;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragment {
    public static final int TAB_MAIN_FRAGMENT_00 = 0;

    public List<Fragment> mainFragments = new ArrayList<>();

    public TabFragment(Fragment mainFragment) {
        mainFragments = new ArrayList<>();
        mainFragments.add(mainFragment);

    }


}
