// Stand-in for Twitter Kit's TweetTimelineListAdapter (Twitter Kit is not served here).
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter
{
    private final Context context;
    private final SearchTimeline timeline;
    private final Callback<Tweet> actionCallback; // kept; the stand-in has no tweet actions
    private List<Tweet> items = new ArrayList<Tweet>();

    /**
     * Loads synchronously on the caller's thread, unlike Twitter Kit, which loads the timeline
     * asynchronously over the network.
     */
    TweetTimelineListAdapter(Context context, SearchTimeline timeline, Callback<Tweet> actionCallback)
    {
        this.context = context;
        this.timeline = timeline;
        this.actionCallback = actionCallback;
        try
        {
            items = timeline.load();
        }
        catch (TwitterException e)
        {
            // first load failed: the list stays empty
        }
    }

    public void refresh(Callback<TimelineResult<Tweet>> callback)
    {
        List<Tweet> nouveaux;
        try
        {
            // The callback runs before refresh returns, on the calling thread; Twitter Kit calls
            // it asynchronously after the request completes.
            nouveaux = timeline.load();
        }
        catch (TwitterException e)
        {
            callback.failure(e);
            return;
        }
        items = nouveaux;
        notifyDataSetChanged();
        callback.success(new Result<TimelineResult<Tweet>>(new TimelineResult<Tweet>(new ArrayList<Tweet>(items))));
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Tweet getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Rows show only the tweet text in a plain list item, unlike Twitter Kit, which renders a
        // tweet view.
        if (v == null) v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(items.get(position).text);
        return v;
    }

    public static class Builder
    {
        private final Context context;
        private SearchTimeline timeline;
        private Callback<Tweet> actionCallback;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setTimeline(SearchTimeline timeline)
        {
            this.timeline = timeline;
            return this;
        }

        public Builder setOnActionCallback(Callback<Tweet> actionCallback)
        {
            this.actionCallback = actionCallback;
            return this;
        }

        public TweetTimelineListAdapter build()
        {
            return new TweetTimelineListAdapter(context, timeline, actionCallback);
        }
    }
}
