/*
 * Opens the Twitter tab inside GlobalActivity and compares its list with the tweets fed to
 * TwitterStandIn. It checks the hashtag filter, the order after a refresh, the toast or error text
 * when the source is empty or unreachable, and the FAB. openTab stores the tab's view in the tab
 * field, so it must run before pull, listed and error. pull refreshes by calling the fragment's
 * own SwipeRefreshLayout listener.
 */
package com.rennevio.velibco;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rennevio.velibco.fragments.ListTwitterFragment;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;
import com.twitter.sdk.android.core.TwitterStandIn;
import com.twitter.sdk.android.core.models.Tweet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The Twitter tab (J10): search by the hashtag, pull-to-refresh, its empty and failure branches, the FAB. */
public class TwitterTest extends AppTest {

    /**
     * Null until openTab finds the ListTwitterFragment.
     */
    private View tab;

    /** Starts GlobalActivity and opens the Twitter tab as a user does. */
    private void openTab() {
        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        idle(100);
        // Pager page 2 is the third tab, the one titled "Twitter".
        MapsTestSupport.accueil(activity).getViewPager().setCurrentItem(2);
        idle(300);
        // If no ListTwitterFragment is found, tab stays null and the helpers throw.
        for (Fragment f : MapsTestSupport.accueil(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof ListTwitterFragment) tab = f.getView();
        }
    }

    /** Pulls to refresh through the listener the fragment set on its SwipeRefreshLayout. */
    private void pull() throws Exception {
        // mListener is a private field of the androidx SwipeRefreshLayout; calling its onRefresh
        // runs the fragment's refresh without a swipe gesture. A rename of that field would break
        // this.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(tab.findViewById(R.id.swipe_container))).onRefresh();
        idle(0);
    }

    private String listed() {
        ListView list = tab.findViewById(R.id.listView);
        StringBuilder s = new StringBuilder();
        // Each tweet's text is followed by "|", so an empty list gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(((Tweet) list.getAdapter().getItem(i)).text).append('|');
        return s.toString();
    }

    private String error() {
        // Null while the noData view is hidden; otherwise the text of the error shown there.
        return tab.findViewById(R.id.noData).getVisibility() == View.VISIBLE ? ((TextView) tab.findViewById(R.id.textErr)).getText().toString() : null;
    }

    @Test
    public void tabListsMatchingTweetsAndRefreshes() throws Exception {
        TwitterStandIn.addTweet("#velov station pleine");
        TwitterStandIn.addTweet("bonjour");
        openTab();
        // "bonjour" has no hashtag, so only the first tweet is listed.
        assertEquals("#velov station pleine|", listed());

        TwitterStandIn.addTweet("Plus de place #VELOV");
        pull();
        // The tweet added later comes first, and "#VELOV" matches despite its upper case.
        assertEquals("Plus de place #VELOV|#velov station pleine|", listed());
        assertEquals(null, error());
        // After the refresh the spinner must be off again.
        assertEquals(false, ((SwipeRefreshLayout) tab.findViewById(R.id.swipe_container)).isRefreshing());

        tab.findViewById(R.id.fab).performClick();
        // Expects the toast telling that the Twitter app is not installed.
        assertEquals(tab.getContext().getString(R.string.toastTwitterNotInstalled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAndFailure() throws Exception {
        TwitterStandIn.addTweet("#velov");
        openTab();
        // failure with tweets listed: they stay, a toast tells
        TwitterStandIn.setUnreachable(true);
        pull();
        assertEquals("#velov|", listed());
        assertEquals(null, error());
        assertEquals(tab.getContext().getString(R.string.tweetRetry), ShadowToast.getTextOfLatestToast());

        // After clear only a tweet without the hashtag is left, so the refresh shows tweetNo in
        // the noData view.
        TwitterStandIn.clear();
        TwitterStandIn.addTweet("bonjour");
        pull();
        assertEquals(tab.getContext().getString(R.string.tweetNo), error());

        // With an empty list, an unreachable source shows tweetRetry as the error view rather than
        // only a toast.
        TwitterStandIn.setUnreachable(true);
        pull();
        assertEquals(tab.getContext().getString(R.string.tweetRetry), error());
    }
}
