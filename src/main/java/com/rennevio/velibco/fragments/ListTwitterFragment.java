/*
 * Shows a search timeline of tweets in a list with pull-to-refresh, plus a floating button that
 * opens the Twitter app's composer with a hashtag string filled in. Setup is deferred:
 * onViewCreated clears the init flag and, only when the parent AccueilFragment reports page 2,
 * schedules initIfNeeded after 250 ms. initIfNeeded is public, so setup can also be started
 * directly once the view and activity exist. The adapter's callback and the refresh callback
 * follow one pattern. Each returns early if the view or activity is gone, then toggles the noData
 * panel with a message in textErr, and always stops the refresh spinner.
 */
package com.rennevio.velibco.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rennevio.velibco.view.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

public class ListTwitterFragment extends Fragment
{
    /**
     * The title goes into the arguments under "title", but nothing in this class reads it back.
     */
    public static ListTwitterFragment newInstance(String title)
    {
        Bundle args = new Bundle();
        args.putString("title", title);

        ListTwitterFragment fragment = new ListTwitterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the adapter and listeners from being built twice on the same view.
     */
    private boolean hasBeenInit = false;

    /**
     * Calls made before both the view and the activity exist do nothing and leave the flag unset,
     * so a later call can still do the setup.
     */
    public void initIfNeeded()
    {
        if (getView()==null) return;
        if (getActivity()==null) return;
        if (hasBeenInit) return;

        // The flag is set before any work, so a second call made during setup returns at once.
        hasBeenInit = true;

        // Get reference
        View ref = getView();

        // Set list
        ListView listView = (ListView) ref.findViewById(R.id.listView);
        // The search query is the string resource hashtab, which is a different resource from the
        // hashtag used when composing.
        SearchTimeline searchTimeline = new SearchTimeline.Builder().query(getResources().getString(R.string.hashtab)).build();

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ref.findViewById(R.id.swipe_container);
        // The spinner starts hidden; only the refresh listener turns it on.
        swipeRefresh.setRefreshing(false);

        // When this callback succeeds with no data, textErr shows tweetNo and the noData panel
        // appears; otherwise the panel is hidden.
        TweetTimelineListAdapter adapter = new TweetTimelineListAdapter.Builder(getActivity())
                .setTimeline(searchTimeline)
                .setOnActionCallback(new Callback<Tweet>()
                {
                    public void success(Result<Tweet> result)
                    {
                        // The callback runs asynchronously, so the fragment's view or activity may
                        // already be gone.
                        if (getView()==null) return;
                        if (getActivity()==null) return;

                        if ((result==null)||(result.data==null))
                        {
                            ((TextView) getView().findViewById(R.id.textErr)).setText(R.string.tweetNo);
                            getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                        }
                        else getView().findViewById(R.id.noData).setVisibility(View.GONE);

                        // The layout is looked up again from the current view rather than captured
                        // from the enclosing method.
                        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
                        swipeRefresh.setRefreshing(false);
                    }

                    public void failure(TwitterException twitterException)
                    {
                        if (getView()==null) return;
                        if (getActivity()==null) return;

                        ListView lv = (ListView) getView().findViewById(R.id.listView);
                        // If the list is empty, the retry message is shown inline. If tweets are
                        // already shown, they stay visible and a short toast carries the retry
                        // message instead.
                        if ((lv.getAdapter()==null)||(lv.getAdapter().getCount()<=0))
                        {
                            ((TextView) getView().findViewById(R.id.textErr)).setText(R.string.tweetRetry);
                            getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            getView().findViewById(R.id.noData).setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.tweetRetry, Toast.LENGTH_SHORT).show();
                        }

                        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
                        swipeRefresh.setRefreshing(false);
                    }
                })
                .build();
        listView.setAdapter(adapter);

        // SwipeRefresh management
        swipeRefresh.setOnRefreshListener
                (
                        new SwipeRefreshLayout.OnRefreshListener()
                        {
                            public void onRefresh()
                            {
                                // With no view, nothing is hidden and no reload starts.
                                if (getView()==null) return;

                                // Hides any earlier empty or error panel before the reload starts.
                                getView().findViewById(R.id.noData).setVisibility(View.GONE);

                                // The spinner is set explicitly here; each branch of the refresh
                                // callback turns it off again.
                                swipeRefresh.setRefreshing(true);
                                adapter.refresh(new Callback<TimelineResult<Tweet>>()
                                {
                                    public void success(Result<TimelineResult<Tweet>> result)
                                    {
                                        if (getView()==null) return;
                                        if (getActivity()==null) return;

                                        // A null result, null data, null items or a zero-size list
                                        // all count as "no tweets", so textErr shows tweetNo.
                                        if ((result==null)||(result.data==null)||(result.data.items==null)||(result.data.items.size()<=0))
                                        {
                                            ((TextView) getView().findViewById(R.id.textErr)).setText(R.string.tweetNo);
                                            getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                                        }
                                        else getView().findViewById(R.id.noData).setVisibility(View.GONE);

                                        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
                                        swipeRefresh.setRefreshing(false);
                                    }

                                    public void failure(TwitterException exception)
                                    {
                                        if (getView()==null) return;
                                        if (getActivity()==null) return;

                                        ListView lv = (ListView) getView().findViewById(R.id.listView);
                                        // This is the same rule as the adapter callback: an empty
                                        // list gets the inline retry panel, and a populated list
                                        // gets a toast.
                                        if ((lv.getAdapter()==null)||(lv.getAdapter().getCount()<=0))
                                        {
                                            ((TextView) getView().findViewById(R.id.textErr)).setText(R.string.tweetRetry);
                                            getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                                        }
                                        else
                                        {
                                            getView().findViewById(R.id.noData).setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), R.string.tweetRetry, Toast.LENGTH_SHORT).show();
                                        }

                                        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
                                        swipeRefresh.setRefreshing(false);
                                    }
                                });
                            }
                        }
                );

        // FAB click listener
        FloatingActionButton fab = (FloatingActionButton) ref.findViewById(R.id.fab);
        fab.setRippleColor(getResources().getColor(R.color.colorStatus));
        fab.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                try
                                {
                                    // getPackageInfo throws NameNotFoundException when the Twitter
                                    // app isn't installed, so the code jumps straight to the catch
                                    // below.
                                    getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    // An explicit component sends the intent to the composer
                                    // activity instead of offering a chooser.
                                    intent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, "" + getResources().getString(R.string.hashtag));
                                    startActivity(intent);
                                }
                                catch (Exception e)
                                {
                                    // The catch takes any exception, including a failed
                                    // startActivity, and shows one toast saying Twitter isn't
                                    // installed.
                                    Toast.makeText(getActivity(), R.string.toastTwitterNotInstalled, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                );
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout must contain listView, swipe_container, noData, textErr and fab,
        // because initIfNeeded looks them all up by id.
        return inflater.inflate(R.layout.frag_list_twitter, container, false);
    }

    @Override
    public void onViewCreated(View ref, Bundle savedInstanceState)
    {
        super.onViewCreated(ref, savedInstanceState);

        // A new view needs its own setup, because the old listeners and adapter were attached to
        // the previous view.
        hasBeenInit = false;

        // This fragment must be a child of AccueilFragment; any other parent fails the cast. The
        // 250 ms delay runs initIfNeeded after the view has been attached.
        if (((AccueilFragment) getParentFragment()).getCurrentPage()==2) new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                initIfNeeded();
            }
        }, 250);
    }
}
