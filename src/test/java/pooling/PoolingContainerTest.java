/*
 * Checks isPooled and hasPooledParent from PoolingContainerKt on a three-level hierarchy (list,
 * row, cell) where only the outermost view carries is_pooling_container_tag set to true. isPooled
 * looks at a view's own tag. hasPooledParent searches the view's ancestors, so a cell two levels
 * below the tagged view counts.
 */
package pooling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.poolingcontainer.R;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolingContainerTest {
    @Test
    public void aViewInsideAPooledAncestorHasAPooledParent() {
        Context context = ApplicationProvider.getApplicationContext();
        FrameLayout list = new FrameLayout(context);
        FrameLayout row = new FrameLayout(context);
        View cell = new View(context);
        list.addView(row);
        row.addView(cell);
        list.setTag(R.id.is_pooling_container_tag, true);

        assertTrue(PoolingContainerKt.isPooled(list));
        assertFalse(PoolingContainerKt.isPooled(cell));
        assertTrue(PoolingContainerKt.hasPooledParent(cell));
        // A view with the flag on itself but no parent does not have a pooled parent; the view's
        // own tag is not counted.
        assertFalse(PoolingContainerKt.hasPooledParent(list));
    }
}
