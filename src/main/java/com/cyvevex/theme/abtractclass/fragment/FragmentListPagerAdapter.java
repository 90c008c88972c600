/*
 * Pager adapter that serves fragments from a list given at construction, in list order.
 */
package com.cyvevex.theme.abtractclass.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter
{
    public static final String TAG = FragmentListPagerAdapter.class.getSimpleName();
    private ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
    {
        super(fm);
        // The list is held by reference, not copied, so changes to the caller's list change what
        // getItem and getCount report.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position)
    {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Any exception, such as a failed cast of container or object, is caught and printed
        // instead of reaching the pager.
        try
        {
            ((ViewPager) container).removeView((View) object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
