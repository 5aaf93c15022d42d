/*
 * Maps group phone_check to ARouter$$Group$$phone_check, whose loadInto supplies that group's
 * twenty Activity routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$phone_check implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // A later put with the same key on this map replaces this entry.
    routes.put("phone_check", ARouter$$Group$$phone_check.class);
  }
}
