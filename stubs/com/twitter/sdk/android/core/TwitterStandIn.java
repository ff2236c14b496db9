// Stand-in for the Twitter servers: the tweets a test puts here are what searches find.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TwitterStandIn
{
    private static final List<Tweet> tweets = new ArrayList<Tweet>();
    private static long dernierId = 0;
    private static boolean injoignable = false;

    private TwitterStandIn()
    {
    }

    public static synchronized Tweet addTweet(String text)
    {
        Tweet tweet = new Tweet(++dernierId, text);
        tweets.add(tweet);
        return tweet;
    }

    public static synchronized void clear()
    {
        tweets.clear();
        injoignable = false;
    }

    public static synchronized void setUnreachable(boolean unreachable)
    {
        injoignable = unreachable;
    }

    // Tweets whose text contains the query (ignoring case), newest first.
    public static synchronized List<Tweet> search(String query)
    {
        if (injoignable) throw new TwitterException("Twitter unreachable");
        String q = query.toLowerCase(Locale.ROOT);
        List<Tweet> res = new ArrayList<Tweet>();
        for (int i = tweets.size() - 1; i >= 0; i--)
        {
            Tweet t = tweets.get(i);
            if (t.text != null && t.text.toLowerCase(Locale.ROOT).contains(q)) res.add(t);
        }
        return res;
    }
}
