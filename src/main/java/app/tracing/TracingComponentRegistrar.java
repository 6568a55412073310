package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor
{
    /**
     * Runs the component's own factory inside a trace section named after it; popTrace() sits in
     * finally so push and pop stay paired even when create() throws.
     */
    private static Object traceComponent(
            final String componentName,
            final Component<?> component,
            final ComponentContainer delegate) {
        try {
            FirebaseTrace.pushTrace(componentName);
            return component.getFactory().create(delegate);
        } finally {
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(final ComponentRegistrar registrar) {
        final List<Component<?>> componentList = new ArrayList<>();

        for (final Component<?> component : registrar.getComponents()) {
            final String componentName = component.getName();
            Component<?> tracedComponent = component;

            // Named components get a factory that runs inside a trace section
            if (componentName != null) {
                // The lambda calls the unwrapped component's factory, so it cannot recurse into
                // itself; components without a name pass through unchanged and the registrar's
                // order is kept.
                tracedComponent = ((Component<Object>) component).withFactory(delegate -> traceComponent(componentName, component, delegate));
            }

            componentList.add(tracedComponent);
        }

        return componentList;
    }
}
