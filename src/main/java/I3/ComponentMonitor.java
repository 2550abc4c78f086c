/*
 * Wraps each component a registrar provides so that building it runs inside a FirebaseTrace
 * section named after the component. processRegistrar returns a new list in the registrar's order.
 * Components without a name are passed through unchanged. Named ones are replaced by a copy whose
 * factory pushes the name, delegates to the original factory and then pops the trace.
 */
package I3;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class ComponentMonitor implements ComponentRegistrarProcessor {
  @Override
  public List processRegistrar(ComponentRegistrar componentRegistrar) {
    List newComponents = new ArrayList();
    for (Component component : componentRegistrar.getComponents()) {
      String componentName = component.getName();
      if (componentName == null) {
        // do not trace the component if we don't know its name
        newComponents.add(component);
        continue;
      }

      // The lambda captures the original component, so calling its factory here reaches the real
      // creation logic rather than this wrapper.
      Component tracingComponent =
          component.withFactory(
              container -> {
                // finally pairs each pushTrace(name) with popTrace(), even when the original factory
                // throws.
                try {
                  FirebaseTrace.pushTrace(componentName);
                  return component.getFactory().create(container);
                } finally {
                  FirebaseTrace.popTrace();
                }
              });

      newComponents.add(tracingComponent);
    }

    return newComponents;
  }
}
