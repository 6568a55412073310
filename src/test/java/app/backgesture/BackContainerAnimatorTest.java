/*
 * Checks the transforms the back-gesture animators apply, using fixed view sizes so each expected
 * number can be worked out by hand. Under Robolectric's default density of 1, dp and px are equal,
 * which is why the dp figures in the comments match the pixel results.
 */
package app.backgesture;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.BackEventCompat;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackContainerAnimatorTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void mainContainerShrinksAndFollowsTheTouch() {
        View main = new View(context);
        // Laying out by hand fixes the size at 1000 by 2000 without a layout pass.
        main.layout(0, 0, 1000, 2000);
        BackMainContainerAnimator animator = new BackMainContainerAnimator(main);
        animator.onBackStarted(new BackEventCompat(0, 500, 0, BackEventCompat.EDGE_LEFT), null);
        // Progress 1 with the touch at y 900, 400 px below the start at 500, produces the numbers
        // checked below.
        animator.onBackProgressed(new BackEventCompat(0, 900, 1, BackEventCompat.EDGE_LEFT), null, 0);

        // At full progress the scale reaches its limit of 0.9, so the view is 900 px wide with 50
        // px to spare on each side.
        assertEquals(0.9f, main.getScaleX(), 1e-4f);
        // (1000 - 900) / 2 - 8dp edge gap
        assertEquals(42f, main.getTranslationX(), 1e-3f);
        // travel capped at 24dp, 400 of 2000 px moved down: 0.2 * 24
        assertEquals(4.8f, main.getTranslationY(), 1e-3f);
    }

    @Test
    public void sideSheetGrowsFromItsAttachedEdge() {
        FrameLayout sheet = new FrameLayout(context);
        View child = new View(context);
        sheet.addView(child);
        sheet.layout(0, 0, 400, 800);
        BackSideContainerAnimator animator = new BackSideContainerAnimator(sheet);
        animator.onBackStarted(new BackEventCompat(0, 0, 0, BackEventCompat.EDGE_LEFT));
        animator.onBackProgressed(new BackEventCompat(0, 0, 1, BackEventCompat.EDGE_LEFT), Gravity.LEFT);

        // grows by 12dp of 400, loses 48dp of 800 in height; the child undoes the growth
        assertEquals(0f, sheet.getPivotX(), 0f);
        // 1 + 12/400 gives 1.03 across and 1 - 48/800 gives 0.94 down; the child's 0.97 is 1 -
        // 0.03, not 1/1.03 = 0.9709, which the 1e-4 tolerance would reject.
        assertEquals(1.03f, sheet.getScaleX(), 1e-4f);
        assertEquals(0.94f, sheet.getScaleY(), 1e-4f);
        assertEquals(0.97f, child.getScaleX(), 1e-4f);
    }
}
