/*
 * Base for a fragment that hosts child tab fragments, holding them with their titles in two public
 * lists that subclasses fill. The data notifications it inherits from DBFragment are fanned out to
 * each child that is itself a DBFragment, and both lists are emptied and dropped when the fragment
 * is destroyed.
 */
package com.cyvevex.theme.abtractclass.fragment;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public abstract class DBTabFragment extends DBFragment
{
    public static final String TAG = DBTabFragment.class.getSimpleName();
    public ArrayList<Fragment> fragments;
    public ArrayList<String> titles;

    public DBTabFragment()
    {
        super();
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // After destroy both fields are null, so later notifyData or refreshData calls find no
        // list and do nothing.
        if (fragments != null)
        {
            fragments.clear();
            fragments = null;
        }
        if (titles != null)
        {
            titles.clear();
            titles = null;
        }
    }

    // Forwards to every child tab fragment
    @Override public void notifyData()
    {
        try
        {
            // Children that are not DBFragments are skipped; an exception thrown by any child is
            // printed and ends the loop, so tabs later in the list are not notified.
            if (fragments != null && fragments.size() > 0)
            {
                for (Fragment fragment : fragments)
                {
                    if (fragment instanceof DBFragment)
                    {
                        ((DBFragment) fragment).notifyData();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Forwards to every child tab fragment
    @Override
    public void refreshData()
    {
        try
        {
            // Same rules as notifyData: non-DBFragment children are skipped and one child's
            // exception stops the remaining children from refreshing.
            if (fragments != null && fragments.size() > 0)
            {
                for (Fragment fragment : fragments)
                {
                    if (fragment instanceof DBFragment)
                    {
                        ((DBFragment) fragment).refreshData();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
