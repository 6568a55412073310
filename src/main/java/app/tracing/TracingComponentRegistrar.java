package app.tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.ComponentDefinition;
import components.DependencyContainer;
import components.RegistrarProcessor;

public class TracingComponentRegistrar implements RegistrarProcessor
{
    /**
     * Runs the component's own factory inside a trace section named after it; end() sits in
     * finally so begin/end stay paired even when create() throws.
     */
    private static Object traceComponent(
            final String componentName,
            final ComponentDefinition<?> component,
            final DependencyContainer delegate) {
        try {
            TraceSection.begin(componentName);
            return component.getFactory().create(delegate);
        } finally {
            TraceSection.end();
        }
    }

    @Override
    public List<ComponentDefinition<?>> processRegistrar(final ComponentRegistrar registrar) {
        final List<ComponentDefinition<?>> componentList = new ArrayList<>();

        for (final ComponentDefinition<?> component : registrar.getComponents()) {
            final String componentName = component.getName();
            ComponentDefinition<?> tracedComponent = component;

            // Named components get a factory that runs inside a trace section
            if (componentName != null) {
                // The lambda calls the unwrapped component's factory, so it cannot recurse into
                // itself; components without a name pass through unchanged and the registrar's
                // order is kept.
                tracedComponent = component.withFactory(delegate -> traceComponent(componentName, component, delegate));
            }

            componentList.add(tracedComponent);
        }

        return componentList;
    }
}
