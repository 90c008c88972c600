/*
 * Shows a quote and its author on a player page. startLoadData loads it once, after initViews has
 * set the activity. loadQuote shows the spinner, queries dataManager on the primary executor, and
 * posts showLoading(false) and showQuote to the UI thread. A null result hides the spinner but
 * leaves the texts as they were.
 */
package com.cyvevex.colorplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvevex.colorplayer.MusicPlayerActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.QuoteObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.CircularProgressBar;

import unnamed.BackgroundTask;
import unnamed.MenuResources;
import unnamed.ThreadManager;

public class FragmentPlayerQuote extends DBFragment implements MenuResources {
    public static final String TAG = FragmentPlayerQuote.class.getSimpleName();

    private MusicPlayerActivity activity;
    private CircularProgressBar progressBar;
    private TextView quoteText, authorText, headerText;
    private ScrollView scrollView;

    private BackgroundTask loadTask;
    private QuoteObject quote;

    @Override
    public View onCreateRootView(LayoutInflater lInflater, ViewGroup viewgroup, Bundle bundle) {
        return lInflater.inflate(R.layout.fragment_player_quote, viewgroup, false);
    }

    @Override
    public void initViews() {
        // initViews only finds and styles the views; no load starts here, so the quote waits for
        // startLoadData.
        activity = (MusicPlayerActivity) getActivity();
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        quoteText = (TextView) rootView.findViewById(R.id.tv_info_quote);
        headerText = (TextView) rootView.findViewById(R.id.tv_header);
        authorText = (TextView) rootView.findViewById(R.id.tv_author);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setColor(activity.textHeadlineColor);
        quoteText.setTextColor(activity.textHeadlineColor);
        quoteText.setTypeface(activity.fontRegular);
        headerText.setTextColor(activity.textHeadlineColor);
        headerText.setTypeface(activity.fontBold);
        headerText.setSelected(true);
        authorText.setTextColor(activity.textHeadlineColor);
        authorText.setTypeface(activity.fontItalic);
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        // Marked loaded before the async load starts, so a second call while it runs starts
        // nothing.
        if (activity != null&&!isDataLoaded()) {
            setDataLoaded(true);
            loadQuote();
        }
    }

    /**
     * Swaps the spinner and the scroll content. The call is ignored before initViews has found the
     * progress bar.
     */
    public void showLoading(boolean isLoading) {
        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            scrollView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }

    public void loadQuote() {
        if (activity != null) {
            showLoading(true);
            ThreadManager.getInstance().getPrimaryExecutor().execute(new Runnable() {
                private QuoteObject loadedQuote;

                @Override
                public void run() {
                    // The query runs off the UI thread, and the result is carried to the UI
                    // runnable in this field.
                    loadedQuote = activity.dataManager.loadQuote(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                            showQuote(loadedQuote);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // The held quote is dropped together with the fragment.
        quote = null;
    }


    public void showQuote(QuoteObject quote) {
        // A null quote, or a call made before the views exist, changes nothing, so the previous
        // quote stays on screen.
        if (quote != null && authorText != null) {
            this.quote = quote;
            // getAuthor fills the author line and getName fills the quote text.
            authorText.setText(this.quote.getAuthor());
            quoteText.setText(this.quote.getName());
        }
    }
}
