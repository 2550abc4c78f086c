package I3;

import Y2.i_2;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

public class b_2 implements i_2 {
  @Override
  public List a(ComponentRegistrar componentRegistrar) {
    List newComponents = new ArrayList();
    // Output keeps the registrar's order; unnamed components are added unchanged.
    for (Y2.c_2 component : componentRegistrar.getComponents()) {
      String componentName = component.i();
      if (componentName == null) {
        // do not trace the component if we don't know its name
        newComponents.add(component);
        continue;
      }

      Y2.c_2 tracingComponent =
          component.t(
              container -> {
                // finally pairs each c_2.b(name) with c_2.a(), even when the original factory
                // throws.
                try {
                  c_2.b(componentName);
                  return component.h().a(container);
                } finally {
                  c_2.a();
                }
              });

      newComponents.add(tracingComponent);
    }

    return newComponents;
  }
}
