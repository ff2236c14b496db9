/*
 * Builds the home screen as a ViewPager of child pages with a sliding tab strip: a map page, a
 * favourites list page and, when the hashtag string resource is non-empty and tweets are not
 * disabled, a Twitter page. onCreateView loads the "Global" preferences and onViewCreated builds
 * the pages, adapter and tabs. notifyDate reads those preferences, so it needs onCreateView to
 * have run first. Child pages use the public OnNavigationClick to open directions to the LatLng
 * held in a clicked view's tag. Page selection and resume report a screen-view event chosen by the
 * page index.
 */
package com.rennevio.velibco.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.rennevio.velibco.adapter.HomePagerAdapter;
import com.rennevio.velibco.custom.PagerSlidingTabStrip;
import com.rennevio.velibco.dialog.DialogFragment;
import com.rennevio.velibco.dialog.DialogNavigate;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.utils.Utils;
import com.rennevio.velibco.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccueilFragment extends Fragment {


    private ViewPager mViewPager;
    private SharedPreferences preferences;

    private PagerSlidingTabStrip mTabs;
    private List<Fragment> listFragments;

    public int getCurrentPage() {
        return mViewPager.getCurrentItem();
    }


    /**
     * Returns null when date is 0, meaning no stored date; otherwise it returns a bracketed suffix
     * for the tab label. Example: a date 30 hours before cal gives 30 > 23 and the " (dd/MM)"
     * pattern; a date 2 hours before gives the hour-and-minute pattern. Cloning keeps the caller's
     * cal unchanged.
     */
    public String getDateString(Calendar cal, long date) {
        if (date == 0) {
            return null;
        } else {
            Calendar monCal = (Calendar) cal.clone();
            monCal.setTimeInMillis(date);
            int hoursBetween = (int) Utils.hoursBetween(monCal, cal);
            // Day and month once the date is more than a day old, otherwise the time
            return DateFormat.format("' ('" + (hoursBetween > 23 ? "dd'/'MM" : "kk':'mm") + "')'", date).toString();
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }


    /**
     * Puts the stored date suffix on tab 0, or null when none is stored.
     */
    public void notifyDate() {
        Calendar cal = Calendar.getInstance();
        long date = preferences.getLong("date", 0);
        mTabs.setCountNumber(0, getDateString(cal, date));
    }

    /**
     * Expects each clicked view to carry a LatLng tag. It shows the DialogNavigate dialog when
     * newInstance returns one and the activity is not finishing. Otherwise it sends an ACTION_VIEW
     * intent aimed directly at the Google Maps activity and shows a toast if that activity is not
     * installed.
     */
    public final View.OnClickListener OnNavigationClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CustomApp.sendAppEvent(getContext(), "UserAction", "Navigation");
            LatLng dest = (LatLng) v.getTag();
            String url = "http://maps.google.com/maps?daddr=" + ("" + dest.latitude).replace(",", ".") + "," + ("" + dest.longitude).replace(",", ".");

            DialogFragment f = DialogNavigate.newInstance(url, getActivity());
            if (f != null && !getActivity().isFinishing()) {
                f.show(getChildFragmentManager(), "NavigateDialog");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(getActivity(), R.string.dialog_maps_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * The tab strip's intelligent mode is on only in portrait. The null check covers a
     * configuration change that arrives before onViewCreated has set mTabs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTabs != null)
            mTabs.setIntelligentMode(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        preferences = getActivity().getSharedPreferences("Global", Context.MODE_PRIVATE);

        return inflater.inflate(R.layout.frag_accueil, container, false);
    }

    /**
     * Uses the same index mapping as the page listener: 0 is the maps page, 1 is the favourites
     * page, and any other index is the Twitter page.
     */
    public void onResume() {
        super.onResume();

        if (mViewPager != null) {
            CustomApp.sendAppView(getContext(), mViewPager.getCurrentItem() == 0 ? "AffichageMaps" : (mViewPager.getCurrentItem() == 1 ? "AffichageFavoris" : "AffichageTwitter"));

        }

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // There are at most three pages, so a limit of 3 keeps every page alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);


        listFragments = new ArrayList<Fragment>();

        // The order in which pages are added fixes the indices that onResume and onPageSelected
        // rely on: the map is 0 and the favourites list is 1.
        listFragments.add(MapsFragment.newInstance(getString(R.string.frag_title_maps)));
        listFragments.add(ListFragment.newInstance(getString(R.string.frag_title_list)));

        // The Twitter page is added only when the hashtag resource is non-empty and tweets are not
        // disabled.
        if (!getResources().getString(R.string.hashtab).equals("") && !CustomApp.TWEET_DISABLED)
            listFragments.add(ListTwitterFragment.newInstance(getString(R.string.frag_title_twitter)));


        HomePagerAdapter mHomePagerAdapter = new HomePagerAdapter(getChildFragmentManager(), listFragments);
        mViewPager.setAdapter(mHomePagerAdapter);
        mTabs.setIntelligentMode(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        mTabs.setViewPager(mViewPager);
        notifyDate();

        // Opens on the favourites page when the default preference "favoris" is true or the
        // arguments carry "needFav".
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("favoris", false) || (getArguments() != null && getArguments().getBoolean("needFav")))
            mViewPager.setCurrentItem(1, true);

        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    CustomApp.sendAppView(getContext(), "AffichageMaps");
                } else if (pos == 1) {
                    CustomApp.sendAppView(getContext(), "AffichageFavoris");
                } else {
                    ((ListTwitterFragment) listFragments.get(pos)).initIfNeeded();
                    CustomApp.sendAppView(getContext(), "AffichageTwitter");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
