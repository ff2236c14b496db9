/*
 * Starts GlobalActivity with native graphics and checks the main screen: three tabs titled map,
 * favourites and Twitter, with the map tab carrying a clock. It also checks that EnterActivity was
 * started on top. The window is then rendered to target/screenshot-start.png. tabTitles is also
 * used by StationsTest to read the map tab's title.
 */
package com.rennevio.velibco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.rennevio.velibco.custom.PagerSlidingTabStrip;
import com.rennevio.velibco.view.EnterActivity;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The start (J2): GlobalActivity shows the three tabs and, on a first start, the tutorial. Run alone, it is the README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /** The titles of the main screen's tabs. */
    static List<String> tabTitles(GlobalActivity activity) {
        // Child 0 of the strip is the LinearLayout that holds the tab views; each child is cast to
        // TextView, so a tab of another type would throw here.
        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void startShowsTabsAndTutorial() throws Exception {
        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        idle(100);

        List<String> titles = tabTitles(activity);
        System.out.println("Tabs: " + titles);
        assertEquals(3, titles.size());
        // Matches "Carte (" plus two digits, a colon and two digits, then ")".
        assertEquals(true, titles.get(0).matches("Carte \\(\\d\\d:\\d\\d\\)"));
        assertEquals("Favoris", titles.get(1));
        assertEquals("Twitter", titles.get(2));

        for (Marker marker : MapsTestSupport.map(activity).getMarkers()) {
            System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        // getNextStartedActivity returns and removes the next queued intent; if nothing was
        // started it gives null and this line throws.
        String started = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        System.out.println("Started on top: " + started);
        assertEquals(EnterActivity.class.getName(), started);

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out with a nonzero size, or createBitmap throws;
        // native graphics mode is what makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there;
        // the quality of 100 has no effect on PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/screenshot-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
