/*
 * Lets a fragment ask its host to open a fragment of a given class.
 */
package com.galberex.cn.ui.main;

import android.support.v4.app.Fragment;

public interface FragmentCallback {

    void changeFragment(Fragment from, Class<? extends Fragment> targetClass);
}
