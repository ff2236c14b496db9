/*
 * Walks EnterActivity's four tutorial pages with the next button. On each page it checks the pager
 * position, which indicator is selected, the alternating background and the button icon; then the
 * refresh radios, finishing and the account link. The second test fake-drags the pager halfway and
 * checks that the background is the channel-by-channel average of white and colorTuto. background
 * reads the colour of the ColorDrawable set on ColorAnimationView.
 */
package com.rennevio.velibco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.rennevio.velibco.view.AccountActivity;
import com.rennevio.velibco.view.EnterActivity;
import com.rennevio.velibco.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tutorial (J12) and the background blend of ColorAnimationView. */
public class TutoTest extends AppTest {

    private static int background(EnterActivity a) {
        return ((ColorDrawable) a.findViewById(R.id.ColorAnimationView).getBackground()).getColor();
    }

    @Test
    public void fourPagesThenAccount() {
        EnterActivity a = Robolectric.buildActivity(EnterActivity.class).setup().get();
        idle(3000);
        ImageView button = a.findViewById(R.id.validButton);
        int tuto = a.getResources().getColor(R.color.colorTuto);
        int[] indic = {R.id.indic1, R.id.indic2, R.id.indic3, R.id.indic4};
        for (int page = 0; page < 4; page++) {
            assertEquals(page, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
            // Only the indicator of the current page may be selected.
            for (int i = 0; i < 4; i++) assertEquals(i == page, a.findViewById(indic[i]).isSelected());
            // Even pages are opaque white and odd pages colorTuto.
            assertEquals(page % 2 == 0 ? 0xFFFFFFFF : tuto, background(a));
            // Pages 0 to 2 show the right arrow; the last page shows the tick.
            assertEquals(page == 3 ? R.drawable.ic_action_tick : R.drawable.ic_action_droite,
                    shadowOf(button.getDrawable()).getCreatedFromResId());
            // Only three clicks move forward; a click on page 3 finishes the activity, which is
            // tested below.
            if (page < 3) {
                button.performClick();
                idle(3000);
            }
        }
        View radios = (View) a.findViewById(R.id.btn3).getParent();
        assertEquals(View.VISIBLE, radios.getVisibility());
        a.findViewById(R.id.btn3).performClick();
        // The third radio button is expected to save "refreshFav".
        assertEquals("refreshFav", PreferenceManager.getDefaultSharedPreferences(a).getString("refresh", null));
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.goAccount).getParent()).getVisibility());

        button.performClick();
        // The tick on the last page finishes the activity. goAccount can still be clicked
        // afterwards and starts AccountActivity.
        assertTrue(a.isFinishing());
        a.findViewById(R.id.goAccount).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void halfWayBlendsColours() {
        EnterActivity a = Robolectric.buildActivity(EnterActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.beginFakeDrag();
        // A negative distance of half the width drags toward page 1, so the pager sits halfway
        // between white and colorTuto.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        int tuto = a.getResources().getColor(R.color.colorTuto), c = background(a);
        for (int s = 0; s < 32; s += 8) {
            // Shifts of 0, 8, 16 and 24 pick blue, green, red and alpha. For a channel of 0x40 in
            // colorTuto the midpoint is (255 + 64) / 2 = 159.5, so 159 or 160 passes within the
            // tolerance of 1.
            assertEquals((0xFF + (tuto >> s & 0xFF)) / 2f, c >> s & 0xFF, 1);
        }
    }
}
