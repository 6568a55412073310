/*
 * Passes a registrar holding one named and one unnamed component through the tracing registrar. It
 * checks that the named one comes back as a different object whose factory still builds the same
 * value, and that order and the unnamed instance are kept.
 */
package app.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {
    @Test
    public void wrapsNamedComponentsAndKeepsOthers() {
        Component<String> named = Component.builder(String.class).name("greeting")
                .factory(c -> "salam").build();
        Component<Integer> unnamed = Component.of(Integer.class, 7);
        ComponentRegistrar registrar = () -> Arrays.asList(named, unnamed);

        List<Component<?>> out = new TracingComponentRegistrar().processRegistrar(registrar);

        assertEquals(2, out.size());
        assertNotSame(named, out.get(0));
        // create(null) passes no container, which is enough here because the wrapped factory
        // ignores its argument.
        assertEquals("salam", out.get(0).getFactory().create(null));
        // assertSame and not assertEquals: the unnamed component must come back as the very same
        // object.
        assertSame(unnamed, out.get(1));
    }
}
