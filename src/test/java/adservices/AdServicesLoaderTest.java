/*
 * Checks that AdServicesLoader.load returns whatever its factory builds, and returns null instead
 * of throwing when the factory fails with NoClassDefFoundError, which is how a missing ad services
 * class shows up at run time.
 */
package adservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdServicesLoaderTest {
    @Test
    public void givesTheManagerOrNullWhenAdServicesCodeIsMissing() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals("manager", AdServicesLoader.INSTANCE.load(context, "Topics", c -> "manager"));
        // The factory throws an Error rather than an Exception, so this returns null only if load
        // catches that type.
        assertNull(AdServicesLoader.INSTANCE.load(context, "Topics", c -> {
            throw new NoClassDefFoundError("android.adservices.topics.TopicsManager");
        }));
    }
}
