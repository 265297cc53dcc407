/*
 * Replaces the fragment in one container and manages the back stack: the new fragment is either
 * pushed onto the stack, or the stack is cleared first so the new fragment becomes the root.
 */
package com.weather.channel.weatherwourldapp.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {
    public static void showFragment(Fragment fragment, boolean isAddBackStack, String tag, FragmentManager fragmentManager, int container) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(container, fragment, tag);
        if (isAddBackStack) {
            transaction.addToBackStack(tag);
        } else {
            // Entries are popped before commit, so the cleared screens are gone before the
            // replacement is applied.
            popAllBackStack(fragmentManager);
        }
        transaction.commit();
    }

    public static void popAllBackStack(FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStackImmediate();
        }
        // Entries still on the stack after the loop are removed by this asynchronous pop, where a
        // null name with the inclusive flag means every entry.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
