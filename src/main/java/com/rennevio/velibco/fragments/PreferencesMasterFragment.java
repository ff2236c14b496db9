/*
 * Settings screen that loads preferences from the resource R.layout.preferences and wires two
 * entries. "color" opens the color-selection dialog as a child fragment, and "tuto" starts
 * EnterActivity. Preferences are added in onViewCreated, after the base class has built its view.
 */
package com.rennevio.velibco.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rennevio.velibco.dialog.DialogFragment;
import com.rennevio.velibco.dialog.DialogSelectColor;
import com.rennevio.velibco.view.EnterActivity;
import com.rennevio.velibco.view.R;

public class PreferencesMasterFragment extends PreferenceFragment
{
    /**
     * Takes no arguments, so the fragment needs no Bundle.
     */
    public static Fragment newInstance()
    {
        return new PreferencesMasterFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View ref, Bundle savedInstanceState)
    {
        // The base class sets up its view first, then preferences are added. The keys "color" and
        // "tuto" must exist in the resource, or findPreference returns null.
        super.onViewCreated(ref, savedInstanceState);

        // Load preferences from xml resource
        addPreferencesFromResource(R.layout.preferences);

        // Findpreference
        findPreference("color").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                DialogFragment fragment = DialogSelectColor.newInstance();
                                // The dialog is created every time, but it is shown only while the
                                // activity exists and isn't finishing, so no fragment transaction
                                // is committed as it closes.
                                if ((getActivity()!=null)&&(!getActivity().isFinishing()))
                                    fragment.show(getChildFragmentManager(), "SelectColor");
                                // Returning true marks the click as handled.
                                return true;
                            }
                        }
                );
        findPreference("tuto").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // Starts EnterActivity on top of the current activity without
                                // finishing it.
                                startActivity(new Intent(getActivity(), EnterActivity.class));
                                return true;
                            }
                        }
                );
    }
}
