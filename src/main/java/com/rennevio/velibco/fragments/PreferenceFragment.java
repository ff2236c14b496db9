/*
 * Drives a PreferenceManager through reflection so that an XML preference screen can live in a
 * support Fragment. onCreate builds the manager, and every other method relies on it.
 * addPreferencesFromResource inflates a screen into the manager and binds it to the ListView
 * created in onCreateView, whichever of the two runs first, and onDestroy tells the manager the
 * activity is gone. Any reflection failure is rethrown as a RuntimeException.
 */
package com.rennevio.velibco.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

// Shows android.preference preferences inside an androidx Fragment (like the framework PreferenceFragment).
public class PreferenceFragment extends Fragment
{
    private PreferenceManager mPreferenceManager;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The constructor taking an Activity and an int is not public, so it is opened by
            // reflection.
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            mPreferenceManager = constructor.newInstance(getActivity(), 100);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        // A screen exists here only if addPreferencesFromResource ran before the view was made;
        // otherwise the screen is bound when it is added.
        if (getPreferenceScreen() != null)
            getPreferenceScreen().bind(mList);
        return mList;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        call("dispatchActivityDestroy", new Class<?>[0]);
    }

    public void addPreferencesFromResource(int preferencesResId)
    {
        // The current screen, possibly null, is passed as the root to inflate into.
        PreferenceScreen screen = (PreferenceScreen) call("inflateFromResource", new Class<?>[] {Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, getPreferenceScreen());
        call("setPreferences", new Class<?>[] {PreferenceScreen.class}, screen);
        // Before onCreateView there is no list; onCreateView binds the screen then.
        if (mList != null)
            screen.bind(mList);
    }

    public PreferenceScreen getPreferenceScreen()
    {
        return (PreferenceScreen) call("getPreferenceScreen", new Class<?>[0]);
    }

    public Preference findPreference(CharSequence key)
    {
        return mPreferenceManager.findPreference(key);
    }

    // PreferenceManager keeps these methods hidden or package-private: reach them by reflection.
    private Object call(String name, Class<?>[] types, Object... args)
    {
        try
        {
            // Looked up again by exact name and parameter types on every call.
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(mPreferenceManager, args);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
