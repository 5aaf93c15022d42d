/*
 * Maps group jdxzs_common to its route-loader class for ARouter.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$common implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Only the class is stored; its routes are built when something instantiates it and calls
    // loadInto.
    routes.put("jdxzs_common", ARouter$$Group$$jdxzs_common.class);
  }
}
