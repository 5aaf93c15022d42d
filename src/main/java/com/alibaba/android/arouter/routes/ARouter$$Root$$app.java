/*
 * Tells ARouter that group jdx_phone_check is loaded by ARouter$$Group$$jdx_phone_check.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key must equal the group string used in that class's routes.
    routes.put("jdx_phone_check", ARouter$$Group$$jdx_phone_check.class);
  }
}
