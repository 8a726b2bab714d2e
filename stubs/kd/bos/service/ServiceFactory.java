// Stand-in for the host platform's service factory: the services by their interface.
package kd.bos.service;

import java.util.Collections;
import java.util.Map;

import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.PermissionServiceImpl;

public final class ServiceFactory {

  private static final Map<Class<?>, Object> SERVICES =
      Collections.singletonMap(PermissionService.class, new PermissionServiceImpl());

  private ServiceFactory() {
  }

  public static Object getService(Class<?> type) {
    return SERVICES.get(type);
  }
}
