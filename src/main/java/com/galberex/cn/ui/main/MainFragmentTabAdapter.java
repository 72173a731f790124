/*
 * Keeps one back stack of fragments per bottom tab in mainTab and drives FragmentTransactions from
 * it. Entry 0 of each list is the tab's root and the last entry is the one shown. changeFragemt
 * shows the top of the chosen tab and hides every fragment of the other tabs, turnToFragment
 * pushes a new instance, closeFragment pops one or runs the double-press exit, and
 * closeAllFragment removes everything and rebuilds fresh roots. currentTab records the visible tab
 * for back handling.
 */
package com.galberex.cn.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.galberex.cn.R;
import com.galberex.cn.app.ManageApplication;
import com.galberex.cn.model.TabFragment;
import com.galberex.cn.ui.cart.CartFragment;
import com.galberex.cn.ui.home.HomeFragment;
import com.galberex.cn.ui.me.MeFragment;
import com.galberex.cn.ui.product.ProductFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentTabAdapter {

    //存放栏目的集合
    public List<TabFragment> mainTab = new ArrayList<>();
    //当前主页面导航的栏目下标
    public int currentTab = 0;
    //容器FragmentContentId
    public int fragmentContentId;

    public FragmentActivity fragmentActivity;

    /**
     * Two back presses within waitTime milliseconds exit the app; touchTime holds the time of the
     * last press that showed the hint.
     */
    long waitTime = 2000;
    long touchTime = 0;

    //初始化
    public MainFragmentTabAdapter(FragmentActivity fragmentActivity, int fragmentContentId) {
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        initFragment();
    }

    private void initFragment() {
        //默认加入Fragment 0
        mainTab.add(new TabFragment(new HomeFragment()));
        mainTab.add(new TabFragment(new ProductFragment()));
        mainTab.add(new TabFragment(new CartFragment()));
        mainTab.add(new TabFragment(new MeFragment()));
    }

    //默认加载第一个页面
    public void showFirstFragment() {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Adds only the root of tab 0 to the container.
        ft.add(fragmentContentId, mainTab.get(0).mainFragments.get(0));
        ft.commit();
    }

    //切换导航栏目(通过下标)
    public void changeFragemt(int tab) {
        //获取目标栏目的第一个Fragment
        Fragment fragment = mainTab.get(tab).mainFragments.get(0);
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        //暂停当前栏目的第一个Fragment
        mainTab.get(currentTab).mainFragments.get(0).onPause();
        //未加入FragmentManager则先加入
        if (!fragment.isAdded()) {
            //通过add方法加入FragmentManger
            ft.add(fragmentContentId, fragment);
            //标识当前页面是否存在
            boolean isExist = false;
            for (int i = 0; i < mainTab.get(tab).mainFragments.size(); i++) {
                //判断Fragment页面是否存在
                if (fragment.getClass().getName().equals(mainTab.get(tab).mainFragments.get(i).getClass().getName())) {
                    isExist = true;
                    break;
                }
            }
            //页面不存在，加入到FragmentList中
            if (!isExist) {
                mainTab.get(tab).mainFragments.add(fragment);
            }
        } else {//已加入则恢复
            fragment.onResume();
        }
        //显示目标栏目最上层的页面，隐藏其它栏目的页面
        for (int i = 0; i < mainTab.size(); i++) {
            if (tab == i) {
                // The top of the chosen tab is shown: a tab holding [Home, Detail] shows Detail.
                Fragment fragmentItem = mainTab.get(i).mainFragments.get(mainTab.get(i).mainFragments.size() - 1);
                ft.show(fragmentItem);
            } else {
                for (int j = 0; j < mainTab.get(i).mainFragments.size(); j++) {
                    ft.hide(mainTab.get(i).mainFragments.get(j));
                }
            }
        }
        currentTab = tab;
        // Allowing state loss keeps a switch after onSaveInstanceState from throwing, though the
        // change may not be restored.
        ft.commitAllowingStateLoss();
    }

    //启动另一个fragment
    public void turnToFragment(Fragment fromFragment, int toTab, Class<? extends Fragment> ToFragmentClass, Bundle args) {
        Fragment toFragment = null;
        try {
            // The class is created through its no-arg constructor.
            toFragment = ToFragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pushed before the transaction so closeFragment can later pop it from this tab's list.
        mainTab.get(toTab).mainFragments.add(toFragment);
        if (args != null && !args.isEmpty()) {
            toFragment.setArguments(args);
        }

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (toFragment.isAdded()) {//如果已经添加到activity中
            ft.hide(fromFragment).show(toFragment);
        } else {
            ft.hide(fromFragment).add(fragmentContentId, toFragment);
        }
        ft.commitAllowingStateLoss();

    }

    //涵式关闭页面
    public void closeFragment(int closeTab) {
        int lSize = mainTab.get(closeTab).mainFragments.size();
        // A tab holding only its root cannot pop, so back goes to the exit check instead.
        if (lSize <= 1) {
            closeApp();
        } else {
            // Pops the top: a stack [Home, A, B] removes B from the manager and the list, then
            // shows A.
            Fragment closeFragment = mainTab.get(closeTab).mainFragments.get(lSize - 1);
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(closeFragment);
            mainTab.get(closeTab).mainFragments.remove(lSize - 1);
            ft.show(mainTab.get(closeTab).mainFragments.get(mainTab.get(closeTab).mainFragments.size() - 1));
            ft.commitAllowingStateLoss();
        }
    }

    //清空所有栏目Fragment
    public void closeAllFragment() {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        //遍历删除每个栏目的全部页面，重新添加默认入一个
        for (int i = 0; i < mainTab.size(); i++) {
            for (int j = 0; j < mainTab.get(i).mainFragments.size(); j++) {
                Fragment closeFragment = mainTab.get(i).mainFragments.get(j);
                ft.remove(closeFragment);
            }
        }
        ft.commitAllowingStateLoss();
        // Clearing before initFragment gives new root instances, which are added to the container
        // only when changeFragemt next runs.
        mainTab.clear();
        initFragment();
    }

    private void closeApp() {
        long currentTime = System.currentTimeMillis();
        // A press at 0 ms shows the hint, a press at 1500 ms then exits, while a press at 2500 ms
        // would show the hint again and reset touchTime.
        if ((currentTime - touchTime) >= waitTime) {
            Toast.makeText(fragmentActivity, fragmentActivity.getResources().getString(R.string.press_an_exit), Toast.LENGTH_SHORT).show();
            touchTime = currentTime;
        } else {
            fragmentActivity.finish();
            ManageApplication.getInstance().exit();
        }
    }
}
