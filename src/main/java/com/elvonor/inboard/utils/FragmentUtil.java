/*
 * Wraps a FragmentManager so screens can add, replace, show, hide and remove fragments through one
 * object. Each transaction targets the default container given to the constructor. Fragments whose
 * class was registered with registerTabFragmentWithContainerViewId go to the tab container
 * instead, so registration must come before the add or replace it should affect. fragmentList
 * records fragments in the order addFragment added them, and getLastFragmentInList and
 * removeAllFragmentInList rely on that order. replaceFragment does not update the list.
 */
package com.elvonor.inboard.utils;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elvonor.inboard.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Util that help to handle Fragment navigation and logic
 */
public class FragmentUtil {

    private final String TAG = getClass().getSimpleName();

    /**
     * This is the live list that getFragmentList hands out. An entry is added by each addFragment
     * call that passes the isAdded check, and removed by removeFragment.
     */
    private final List<BaseFragment> fragmentList;
    @NonNull
    private final FragmentManager fragmentManager;
    @IdRes
    private final int defaultContainerViewId;

    @IdRes
    private int tabContainerViewId;
    /**
     * Holds class names, not instances, so every instance of a registered class goes to the tab
     * container. A later registration replaces the whole set.
     */
    private String[] tabFragmentPaths;

    public FragmentUtil(@NonNull FragmentManager fragmentManager, @IdRes int containViewId) {
        fragmentList = new ArrayList<>();
        this.fragmentManager = fragmentManager;
        defaultContainerViewId = containViewId;
    }

    /**
     * @param tabContainerViewId - container used for the registered fragments
     * @param tabFragments       - fragments whose classes are placed in {@code tabContainerViewId}
     */
    public void registerTabFragmentWithContainerViewId(@IdRes int tabContainerViewId, @NonNull BaseFragment... tabFragments) {
        this.tabContainerViewId = tabContainerViewId;
        tabFragmentPaths = new String[tabFragments.length];
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragmentPaths[i] = tabFragments[i].getClass().getName();
        }
    }

    /**
     * If these {@code tabFragments} not register, it always {@code return} defaultContainerViewId
     *
     * @param fragment
     * @return @IdRes
     */
    private @IdRes
    int getFragmentContainerId(@NonNull BaseFragment fragment) {
        LogUtil.d2(TAG, "getFragmentContainerId first>>" + fragment + ">>" + defaultContainerViewId);
        if (tabFragmentPaths == null || tabFragmentPaths.length == 0) return defaultContainerViewId;

        final String path = fragment.getClass().getName();
        // Matching is by fully qualified class name, ignoring case. The first hit wins, and no
        // match falls back to the default container.
        for (int i = 0; i < tabFragmentPaths.length; i++)
            if (path.equalsIgnoreCase(tabFragmentPaths[i]))
                return tabContainerViewId;
        return defaultContainerViewId;
    }

    public boolean checkFragmentExists(BaseFragment fragment) {
        // The lookup only feeds the log line. The result comes from isAdded(), which covers every
        // container, not just the default one.
        Fragment storedInstance = fragmentManager.findFragmentById(defaultContainerViewId);
        LogUtil.d2(TAG, "checkFragmentExists>>" + fragment + ">>" + fragment.equals(storedInstance));
        // isAdded reflects only transactions the manager has already run, so an add committed just
        // before may not show here yet.
        return fragment.isAdded();
    }

    public void addFragment(@NonNull BaseFragment fragment, String from) {
        if (!checkFragmentExists(fragment)) {
            fragmentList.add(fragment);
            LogUtil.e2(TAG, "addFragment(" + fragment.getClass().getName() + ", " + from + ")");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(getFragmentContainerId(fragment), fragment);
            // commitAllowingStateLoss lets the change go through even after the host has saved its
            // state. Such a change can be lost when that state is restored.
            transaction.commitAllowingStateLoss();
        } else {
            LogUtil.e2(TAG, "addFragment(" + fragment.getClass().getName() + ", " + from + ") but it's already added");
        }
    }

    public void replaceFragment(@NonNull BaseFragment fragment, String from) {
        LogUtil.d2(TAG, "replaceFragment() by new fragment=" + fragment.getClass().getSimpleName() + " @from=" + from);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // fragmentList is not touched here, so a fragment that this call removes from the
        // container can stay in the list.
        transaction.replace(getFragmentContainerId(fragment), fragment);
        transaction.commitAllowingStateLoss();
    }

    public void removeFragment(@NonNull BaseFragment fragment, String from) {
        if (checkFragmentExists(fragment)) {
            if (fragmentList.size() > 0) {
                // List.remove matches with equals and drops only the first matching entry.
                fragmentList.remove(fragment);
            }
            LogUtil.e2(TAG, "removeFragment(" + fragment.getClass().getName() + ", " + from + ")");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        } else {
            LogUtil.e2(TAG, "removeFragment(" + fragment.getClass().getName() + "," + from + ") but it's not added yet");
        }
    }

    public boolean showFragment(@NonNull BaseFragment fragment, String from) {
        boolean isFirstShowed = false;
        // Returns true only on the path that adds. A newly added fragment is visible without a
        // separate show transaction.
        if (!checkFragmentExists(fragment)) {
            isFirstShowed = true;
            LogUtil.e2(TAG, "showFragment(" + fragment.getClass().getName() + ")");
            addFragment(fragment, "showFrag:" + from);
        } else {
            LogUtil.e2(TAG, "showFragment(" + fragment.getClass().getName() + ", " + from + ") but it showed");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return isFirstShowed;
    }

    public void hideFragment(@NonNull BaseFragment fragment) {
        // Fragments that are not added or are already hidden are skipped, so no transaction is
        // committed for them.
        if (checkFragmentExists(fragment) && !fragment.isHidden()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public List<BaseFragment> getFragmentList() {
        return fragmentList;
    }

    public void clearFragmentList() {
        if (fragmentList.size() > 0) {
            fragmentList.clear();
        }
    }

    public void removeAllFragmentInList() {
        // remove from the latest fragment backwards
        for (int i = fragmentList.size(); i > 0; i--) {
            // Counting down keeps i - 1 valid while removeFragment shrinks the list during the
            // loop. Entries that are not added are skipped by removeFragment and then dropped by
            // clearFragmentList.
            BaseFragment fragment = fragmentList.get(i - 1);
            LogUtil.d2(TAG, "... remove fragment " + fragment.getClass().getSimpleName());
            removeFragment(fragment, "RemoveAllFrags");
        }
        clearFragmentList();
    }

    public BaseFragment getLastFragmentInList() {
        if (fragmentList.size() > 0) {
            BaseFragment fragment = fragmentList.get(fragmentList.size() - 1);
            return fragment;
        }
        // Returns null when nothing has been added through addFragment or the list has been
        // cleared.
        return null;
    }
}
