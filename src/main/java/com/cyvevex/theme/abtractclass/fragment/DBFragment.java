/*
 * onCreateView fixes the order: the subclass builds rootView first, then readArguments and
 * initViews run, so initViews can rely on both the view and the parsed arguments. The dataLoaded
 * flag is set only through setDataLoaded; the base class just reads it in refreshIfLoaded. A
 * finished purchase removes the banner and calls showDisc, and a regained network calls reloadAds.
 * Most hooks are empty, so subclasses override only the ones they need.
 */
package com.cyvevex.theme.abtractclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvevex.colorplayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import unnamed.SettingsPrefs;

/**
 * Base of every fragment: inflates the root view through onCreateRootView, reads the arguments,
 * then lets the subclass bind its views. Data loads lazily through startLoadData, once per
 * fragment, either on init (first page of a list) or when its page is shown.
 */
public abstract class DBFragment extends Fragment
{
    /**
     * Assigned in onCreateView before readArguments and initViews run, and null before that.
     * setUpBanner calls findViewById on it, so setUpBanner needs the view to exist first.
     */
    public View rootView;
    /**
     * Found by setUpBanner from R.id.layout_ad. It stays null when the layout has no such view,
     * which is why onPurchaseDone checks it.
     */
    public ViewGroup adLayout;
    /**
     * Stored for the owner of the list; this class only keeps and returns it.
     */
    private boolean firstInList;
    private boolean dataLoaded;

    public abstract View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initViews();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = onCreateRootView(inflater, container, savedInstanceState);
        readArguments();
        initViews();
        return rootView;
    }

    public void readArguments()
    {
    }

    public void setFirstInList(boolean firstInList)
    {
        this.firstInList = firstInList;
    }

    public boolean isFirstInList()
    {
        return firstInList;
    }

    public boolean isDataLoaded()
    {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded)
    {
        this.dataLoaded = dataLoaded;
    }

    // The page became visible: subclasses load their data here the first time
    public void startLoadData()
    {
    }

    public void notifyData()
    {
    }

    public void refreshData()
    {
        // By default a refresh is just a re-notify, so overriding notifyData changes both calls.
        notifyData();
    }

    public void onRefresh()
    {
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    public void refreshFragments()
    {
    }

    public void refreshIfLoaded()
    {
        // onRefresh runs only after data has been marked loaded. Until then a refresh request does
        // nothing here.
        if (isDataLoaded())
        {
            onRefresh();
        }
    }

    public void onNetworkConnected()
    {
        reloadAds();
    }

    public void onPurchaseDone()
    {
        // The container is both emptied and set to GONE, so it takes no space in the layout.
        // showDisc then runs even when no container existed.
        if (adLayout != null)
        {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
        showDisc();
    }

    public void reloadAds()
    {
    }

    public void updateControls()
    {
    }

    public void showDisc()
    {
    }

    // The banner is added to the page only once an ad has loaded
    public void setUpBanner(Activity activity, AdSize size)
    {
        // adLayout is recorded even for premium users, so onPurchaseDone can still find and hide
        // the container.
        adLayout = (ViewGroup) rootView.findViewById(R.id.layout_ad);
        // With no container or a premium user, no AdView is created and nothing is requested.
        if (adLayout == null || SettingsPrefs.isPremium(activity))
        {
            return;
        }
        final AdView adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                if (adLayout != null)
                {
                    // Any earlier banner is cleared first, so repeated loads never stack two
                    // AdViews. updateControls then tells the subclass a banner is now shown.
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                    updateControls();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
