/*
 * Shows a fragment in a container through the support FragmentManager, and both shorter entry
 * points pass through to showFragmentWithAnimations. showFragment and showFragmentWithCommit fill
 * in zero animations and replace mode. The core method does nothing when the container already
 * holds a fragment whose tag equals the key (ignoring case) and whose arguments match. With back
 * stack enabled, it first tries to pop back to an existing entry under the key, copying the new
 * arguments into that fragment, and builds a new entry only when nothing was popped. After each
 * committed transaction, the fragment that was shown is kept in the static currentFragment.
 */
package com.velvivik.sayhi.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velvivik.sayhi.fragment.BaseFragment;

public class FragmentUtil
{
    /**
     * Assigned only after a new transaction is committed. When the back stack is popped to an
     * existing entry, the method returns before this assignment, so the field keeps its old value.
     */
    public static BaseFragment currentFragment;

    /**
     * Uses plain commit() with no animations and replace semantics.
     */
    public static void showFragment(final FragmentManager fragmentManager, final String key,
                                    final boolean addToBackStack, final int fragmentContainerId,
                                    final BaseFragment baseFragment)
    {
        showFragmentWithCommit(fragmentManager, key, addToBackStack, fragmentContainerId,
                baseFragment, false);
    }

    public static void showFragmentWithAnimations(final FragmentManager fragmentManager,
                                                  final String key,
                                                  final boolean addToBackStack,
                                                  final int fragmentContainerId,
                                                  final BaseFragment baseFragment,
                                                  final int startAnimation,
                                                  final int endAnimation,
                                                  final int popStartAnimation,
                                                  final int popEndAnimation,
                                                  final boolean allowingStateLoss, final boolean replace)
    {
        if (fragmentManager != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment now in the container decides whether any work is needed. For example,
            // an occupant tagged "Chat" with the same arguments as a new fragment keyed "chat"
            // makes the call a no-op.
            Fragment oldFragment = fragmentManager.findFragmentById(fragmentContainerId);
            // Goes ahead only when the container is empty, the tag differs ignoring case, or the
            // argument bundles differ.
            if (baseFragment != null && key != null
                    && (oldFragment == null || !oldFragment.getTag()
                    .equalsIgnoreCase(key) || !bundlesMatch(baseFragment, oldFragment)))
            {
                if (addToBackStack)
                {
                    // The new arguments are merged into the fragment already registered under this
                    // key, so a pop that brings it back shows the new data. This happens only when
                    // both bundles exist.
                    Fragment fragmentPopWith = fragmentManager.findFragmentByTag(key);
                    if (fragmentPopWith != null)
                    {
                        Bundle fragmentArguments = baseFragment.getArguments();
                        if (fragmentArguments != null)
                        {
                            Bundle popWithArguments = fragmentPopWith.getArguments();
                            if (popWithArguments != null)
                            {
                                popWithArguments.putAll(fragmentArguments);
                            }
                        }
                    }
                    // With flags 0, this pops entries down to the one named key but leaves that
                    // entry, and returns true if anything was popped. In that case the restored
                    // fragment is shown and baseFragment is never added.
                    if (fragmentManager.popBackStackImmediate(key, 0))
                    {
                        return;
                    }
                    else
                    {
                        // Reached only when the pop returned false, so the transaction is recorded
                        // under the same key that later pops search for.
                        transaction.addToBackStack(key);
                    }
                }
                // Passing 0 for all four values means no custom animation.
                transaction.setCustomAnimations(startAnimation, endAnimation, popStartAnimation, popEndAnimation);

                // replace removes the fragments in the container before adding the new one; add
                // puts the new fragment on top of them.
                if (replace)
                {
                    transaction.replace(fragmentContainerId, baseFragment, key);
                }
                else
                {
                    transaction.add(fragmentContainerId, baseFragment, key);
                }

                // commitAllowingStateLoss lets the commit go through after the activity has saved
                // its state, where commit() would throw. The cost is that the change can be lost
                // on restore.
                if (allowingStateLoss)
                {
                    transaction.commitAllowingStateLoss();
                }
                else
                {
                    transaction.commit();
                }

                currentFragment = baseFragment;
            }
        }
    }

    public static void showFragmentWithCommit(final FragmentManager fragmentManager,
                                              final String key, final boolean addToBackStack,
                                              final int fragmentContainerId,
                                              final BaseFragment baseFragment,
                                              final boolean allowingStateLoss)
    {
        showFragmentWithAnimations(fragmentManager, key, addToBackStack, fragmentContainerId,
                baseFragment, 0, 0, 0, 0, allowingStateLoss, true);
    }

    /**
     * Walks the old bundle's keys and compares each pair of values with equals(), stopping at the
     * first mismatch. Two null bundles count as equal. Example: old {id=5} and new {id=6} gives
     * false; old {id=5} and new {id=5} gives true.
     */
    private static boolean bundlesMatch(final BaseFragment newFragment,
                                        final Fragment oldFragment)
    {
        boolean equalBundles = true;
        // A null oldFragment yields true.
        if (oldFragment != null)
        {
            Bundle newBundle = newFragment.getArguments();
            Bundle oldBundle = oldFragment.getArguments();
            if (newBundle != null || oldBundle != null)
            {
                // A bundle on one side only makes them differ.
                equalBundles = newBundle != null && oldBundle != null;
                // Iteration is driven by the old bundle's keys only.
                if (equalBundles) for (String key : oldBundle.keySet())
                {
                    Object value1 = oldBundle.get(key);
                    Object value2 = newBundle.get(key);
                    if (value1 != null || value2 != null)
                    {
                        if (value1 != null && value2 != null)
                        {
                            equalBundles &= value1.equals(value2);
                            if (!equalBundles)
                            {
                                break;
                            }
                        }
                        else
                        {
                            // A value present on only one side makes the bundles differ. Once
                            // false, the &= above keeps it false.
                            equalBundles = false;
                        }
                    }
                }
            }
        }

        return equalBundles;
    }
}
