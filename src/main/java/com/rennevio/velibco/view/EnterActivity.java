/*
 * Runs a four-page introductory wizard in a ViewPager whose pages are the nested FragmentTuto1 to
 * FragmentTuto4 fragments. The forward button and swipes move between pages. Each page selection
 * updates the button icon and the four indicator views. For pages 1 to 3 it also sends a local
 * broadcast ("start2", "start3", "start4"), and the matching fragment listens for it to play its
 * entrance animation once, while the first page animates as soon as its view exists. The static
 * appContext, set in onCreate, is shared with the static fragments so they can register and
 * unregister their receivers, and the third page reads and writes the "refresh" preference while
 * the fourth can leave for the account screen.
 */
package com.rennevio.velibco.view;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.rennevio.velibco.custom.ColorAnimationView;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.master.MasterApplication;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class EnterActivity extends MasterApplication {
    private ViewPager viewPager;
    /**
     * Static so the static nested fragments, which hold no reference to this activity, can reach
     * the local broadcast manager; it is set in onCreate and holds the application context rather
     * than the activity.
     */
    private static Context appContext;

    /**
     * Makes the view visible and reveals it with a 1000 ms circular animation centred on the view,
     * growing from radius 0 to the view's width; for a 400 by 200 view the circle is centred at
     * (200, 100) and ends with radius 400. createCircularReveal exists only from Lollipop, so
     * callers must check the API level first, as FragmentTuto2 does.
     */
    private static void showView(View view) {
        view.setVisibility(View.VISIBLE);

        // créer un objet Animator pour effectuer l'animation de la vue
        Animator anim = ViewAnimationUtils.createCircularReveal(
                view,
                view.getWidth() / 2,
                view.getHeight() / 2,
                0,
                view.getWidth());
        anim.setDuration(1000);
        anim.start();
    }

    /**
     * Builds a new fragment each time the pager asks for a position; nothing is cached here, so
     * any per-page state lives in the fragments themselves.
     */
    public class MyFragmentStatePager extends FragmentStatePagerAdapter {
        /**
         * Constructor of the class
         *
         * @param fm The fragmentManager
         */
        public MyFragmentStatePager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The button handler, the indicator logic and the page count given to setmViewPager
            // all assume exactly positions 0 to 3, so they must change together with this value.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to the first three fragments; every other position,
            // including 3, falls through to FragmentTuto4.
            if (position == 0) {
                return new FragmentTuto1();
            } else if (position == 1) {
                return new FragmentTuto2();
            } else if (position == 2) {
                return new FragmentTuto3();
            }

            return new FragmentTuto4();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tuto);
        // Assigned before the adapter is created so the fragments find it set when their views are
        // built.
        appContext = getApplicationContext();

        // onPageSelected is not called for the page shown at start, so the first indicator is
        // selected here by hand.
        findViewById(R.id.indic1).setSelected(true);

        // Hide the action bar
        getSupportActionBar().hide();

        MyFragmentStatePager adapter = new MyFragmentStatePager(getSupportFragmentManager());
        ColorAnimationView view = (ColorAnimationView) findViewById(R.id.ColorAnimationView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // With four pages a limit of 4 keeps every page's fragment and view alive, so the
        // receivers of pages 2 to 4 are already registered when their page is selected and its
        // broadcast is sent, and a page's played flag is not reset by its view being rebuilt when
        // the user swipes away and back.
        viewPager.setOffscreenPageLimit(4);
        findViewById(R.id.validButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page with smooth scrolling on pages 0 to 2; on the last page the
                // same button closes the wizard instead of moving.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1, true);
                } else if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(2, true);
                } else if (viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(3, true);
                } else if (viewPager.getCurrentItem() == 3) {
                    finish();
                }
            }
        });

        // The page count of 4 given to the color view must stay equal to getCount.
        view.setmViewPager(viewPager, 4, -1, getResources().getColor(R.color.colorTuto), -1, getResources().getColor(R.color.colorTuto));

        // The page listener is given to the color view rather than set on the pager, so the
        // broadcasts and indicator changes below happen only when that view reports a page
        // selection.
        view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each position selects exactly one of the four indicators, and the last page
                // swaps the forward arrow for a tick, which matches the button finishing the
                // wizard on page 3. Each broadcast sent here starts the entrance animation of the
                // fragment registered for that action.
                if (position == 3) {
                    ((ImageView) findViewById(R.id.validButton)).setImageResource(R.drawable.ic_action_tick);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("start4"));
                    findViewById(R.id.indic1).setSelected(false);
                    findViewById(R.id.indic2).setSelected(false);
                    findViewById(R.id.indic3).setSelected(false);
                    findViewById(R.id.indic4).setSelected(true);
                } else if (position == 2) {
                    ((ImageView) findViewById(R.id.validButton)).setImageResource(R.drawable.ic_action_droite);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("start3"));
                    findViewById(R.id.indic1).setSelected(false);
                    findViewById(R.id.indic2).setSelected(false);
                    findViewById(R.id.indic3).setSelected(true);
                    findViewById(R.id.indic4).setSelected(false);
                } else if (position == 1) {
                    ((ImageView) findViewById(R.id.validButton)).setImageResource(R.drawable.ic_action_droite);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("start2"));
                    findViewById(R.id.indic1).setSelected(false);
                    findViewById(R.id.indic2).setSelected(true);
                    findViewById(R.id.indic3).setSelected(false);
                    findViewById(R.id.indic4).setSelected(false);
                } else {
                    ((ImageView) findViewById(R.id.validButton)).setImageResource(R.drawable.ic_action_droite);
                    // Position 0 sends no broadcast because FragmentTuto1 starts its animation
                    // from onViewCreated instead of waiting for one.
                    findViewById(R.id.indic1).setSelected(true);
                    findViewById(R.id.indic2).setSelected(false);
                    findViewById(R.id.indic3).setSelected(false);
                    findViewById(R.id.indic4).setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the screen label "Tutoriel" to CustomApp on every resume, including each return
        // from the background.
        CustomApp.sendAppView(this, "Tutoriel");
    }

    /**
     * Display the first wizard fragment.
     */
    public static class FragmentTuto1 extends Fragment {
        /**
         * Slides the title in from one screen width to the left of its place over 1000 ms with
         * acceleration, then fades conteneurBis from alpha 0 to 1 over another 1000 ms; on a
         * 1080-pixel-wide screen translationX runs from -1080 to 0. It is called from
         * onViewCreated, so this page animates every time its view is built.
         */
        private void init() {
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new AccelerateInterpolator());
            set.playTogether(
                    ObjectAnimator.ofFloat(getView().findViewById(R.id.title), "translationX", -getResources().getDisplayMetrics().widthPixels, 0));
            set.setDuration(1000);
            set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    getView().findViewById(R.id.title).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // The fade starts a second after init, by which time the fragment may be
                    // detached or its view destroyed; returning here avoids reaching into a view
                    // that is gone.
                    if (getView() == null || getActivity() == null) {
                        return;
                    }

                    getView().findViewById(R.id.conteneurBis).setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(getView().findViewById(R.id.conteneurBis), "alpha", 0, 1);
                    animator.setDuration(1000);
                    animator.start();
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            });
            set.start();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.tuto1, container, false);
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // getView(), which init relies on, returns the view only after onCreateView has
            // returned, so the animation is started here rather than in onCreateView.
            init();
        }
    }

    /**
     * Display the second wizard fragment.
     */
    public static class FragmentTuto2 extends Fragment {
        /**
         * Limits the entrance animation to one run per view; it is reset in onCreateView so a
         * rebuilt view plays it again on the next "start2".
         */
        private boolean animPlayed = false;

        /**
         * Returns without setting the flag while the fragment has no activity or view, since init
         * reads views through getView(); a later broadcast can then still play the animation.
         */
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() == null || getView() == null) {
                    return;
                }

                if (intent.getAction().equals("start2") && !animPlayed) {
                    animPlayed = true;
                    init();
                }
            }
        };

        /**
         * Slides title2 in from the right and title in from the left together over 1000 ms. Once
         * both arrive, conteneurBis is shown with showView's circular reveal on Lollipop and
         * newer, or with a 1000 ms alpha fade from 0 to 1 on older versions, where the reveal API
         * does not exist.
         */
        private void init() {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(getView().findViewById(R.id.title2), "translationX", getResources().getDisplayMetrics().widthPixels, 0),
                    ObjectAnimator.ofFloat(getView().findViewById(R.id.title), "translationX", -getResources().getDisplayMetrics().widthPixels, 0)
            );
            set.setInterpolator(new AccelerateInterpolator());
            set.setDuration(1000);
            set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    getView().findViewById(R.id.title).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.title2).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    if (getView() == null || getActivity() == null) {
                        return;
                    }

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        showView(getView().findViewById(R.id.conteneurBis));
                    } else {
                        getView().findViewById(R.id.conteneurBis).setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator
                                .ofFloat(getView().findViewById(R.id.conteneurBis), "alpha", 0, 1);
                        animator.setDuration(1000);
                        animator.start();
                    }
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            });
            set.start();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            animPlayed = false;
            // Registered on each view creation and unregistered in onDestroyView, which ties the
            // receiver to the view's lifetime; the filter lets only "start2" through.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("start2"));
            return inflater.inflate(R.layout.tuto2, container, false);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Pairs with the registration in onCreateView; without it the receiver would keep
            // getting broadcasts from the application-wide manager after its view is gone.
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Display the third wizard fragment.
     */
    public static class FragmentTuto3 extends Fragment {
        /**
         * The same one-run flag as on page 2, tied to the "start3" action.
         */
        private boolean animPlayed = false;

        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() == null || getView() == null) {
                    return;
                }

                if (intent.getAction().equals("start3") && !animPlayed) {
                    animPlayed = true;
                    init();
                }
            }
        };

        /**
         * Slides the title in from one screen width to the right over 1000 ms, then fades
         * conteneurBis, which on this page is the radio group, from alpha 0 to 1.
         */
        private void init() {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(getView().findViewById(R.id.title), "translationX", getResources().getDisplayMetrics().widthPixels, 0));
            set.setDuration(1000);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    getView().findViewById(R.id.title).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    if (getView() == null || getActivity() == null) {
                        return;
                    }

                    getView().findViewById(R.id.conteneurBis).setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(getView().findViewById(R.id.conteneurBis), "alpha", 0, 1);
                    animator.setDuration(1000);
                    animator.start();
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            });
            set.start();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            animPlayed = false;
            LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("start3"));
            return inflater.inflate(R.layout.tuto3, container, false);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Runs here rather than in onCreateView because initRadio finds its views through
            // getView().
            initRadio();
        }

        /**
         * Checks the radio button matching the stored "refresh" value, reading "refresh10mins"
         * when the key is absent so that btn2 is the default; a stored value outside the three
         * known ones leaves no button checked. The change listener is attached only after this, so
         * the initial check does not write the preference back.
         */
        private void initRadio() {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            RadioGroup groupe = (RadioGroup) getView().findViewById(R.id.conteneurBis);
            if (preferences.getString("refresh", "refresh10mins").equals("refreshStartup")) {
                ((RadioButton) getView().findViewById(R.id.btn1)).setChecked(true);
            } else if (preferences.getString("refresh", "refresh10mins").equals("refresh10mins")) {
                ((RadioButton) getView().findViewById(R.id.btn2)).setChecked(true);
            } else if (preferences.getString("refresh", "refresh10mins").equals("refreshFav")) {
                ((RadioButton) getView().findViewById(R.id.btn3)).setChecked(true);
            }

            groupe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    SharedPreferences.Editor editor;
                    // Each button stores its own value under "refresh" and apply saves it
                    // asynchronously; an id outside the three buttons writes nothing.
                    if (checkedId == R.id.btn1) {
                        editor = preferences.edit();
                        editor.putString("refresh", "refreshStartup");
                        editor.apply();
                    } else if (checkedId == R.id.btn2) {
                        editor = preferences.edit();
                        editor.putString("refresh", "refresh10mins");
                        editor.apply();
                    } else if (checkedId == R.id.btn3) {
                        editor = preferences.edit();
                        editor.putString("refresh", "refreshFav");
                        editor.apply();
                    }
                }
            });
        }
    }

    /**
     * Display the fourth wizard fragment.
     */
    public static class FragmentTuto4 extends Fragment {
        /**
         * The same one-run flag as on pages 2 and 3, tied to the "start4" action.
         */
        private boolean animPlayed = false;

        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() == null || getView() == null) {
                    return;
                }

                if (intent.getAction().equals("start4") && !animPlayed) {
                    animPlayed = true;
                    init();
                }
            }
        };

        /**
         * Slides the title in from the right as on page 3, then fades in conteneurBis.
         */
        private void init() {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(getView().findViewById(R.id.title), "translationX", getResources().getDisplayMetrics().widthPixels, 0));
            set.setDuration(1000);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    getView().findViewById(R.id.title).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    if (getView() == null || getActivity() == null) {
                        return;
                    }

                    getView().findViewById(R.id.conteneurBis).setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(getView().findViewById(R.id.conteneurBis), "alpha", 0, 1);
                    animator.setDuration(1000);
                    animator.start();
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            });
            set.start();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            animPlayed = false;
            LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("start4"));
            return inflater.inflate(R.layout.tuto4, container, false);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Opens the account screen and finishes the wizard so that going back does not return
            // to the tutorial; the null check skips both when the fragment is no longer attached.
            view.findViewById(R.id.goAccount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), AccountActivity.class));
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
