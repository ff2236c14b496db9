// Stand-in for Twitter Kit's SearchTimeline (Twitter Kit is not served here).
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.TwitterStandIn;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public class SearchTimeline
{
    private final String query;

    SearchTimeline(String query)
    {
        this.query = query;
    }

    // Throws TwitterException when the stand-in server is unreachable.
    List<Tweet> load()
    {
        // Loads synchronously, unlike Twitter Kit's callback-based timelines.
        return TwitterStandIn.search(query);
    }

    public static class Builder
    {
        private String query = "";

        public Builder query(String query)
        {
            this.query = query;
            return this;
        }

        public SearchTimeline build()
        {
            return new SearchTimeline(query);
        }
    }
}
