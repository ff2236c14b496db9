/*
 * Reaches the main screen's parts by walking from the activity's fragment manager. It finds the
 * home fragment by the tag accueil, then the MapsFragment among its children, then the map held in
 * BaseFragment's private map field, read by reflection.
 */
package com.rennevio.velibco;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidmapsextensions.GoogleMap;
import com.rennevio.velibco.fragments.AccueilFragment;
import com.rennevio.velibco.fragments.MapsFragment;

import java.lang.reflect.Field;

/** Reaches the main screen's fragments and the map stand-in the MapsFragment holds. */
public class MapsTestSupport {

    static AccueilFragment accueil(FragmentActivity activity) {
        // Returns null when no fragment has the tag; the cast fails if the fragment is of another
        // type.
        return (AccueilFragment) activity.getSupportFragmentManager().findFragmentByTag("accueil");
    }

    static MapsFragment mapsFragment(FragmentActivity activity) {
        for (Fragment f : accueil(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof MapsFragment) return (MapsFragment) f;
        }
        // null when none of the child fragments is a MapsFragment.
        return null;
    }

    static GoogleMap map(FragmentActivity activity) throws Exception {
        // getDeclaredField only finds fields declared on the class it is called on, so the lookup
        // goes through BaseFragment and not MapsFragment.
        Field field = com.rennevio.velibco.maps.BaseFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        return (GoogleMap) field.get(mapsFragment(activity));
    }
}
