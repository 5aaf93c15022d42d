/*
 * Adds the one route of group jdx_phone_check to ARouter's path table, pointing it at
 * SplashActivity.
 */
package com.alibaba.android.arouter.routes;

import com.qualador.jdxzs.phonecheck.SplashActivity;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$jdx_phone_check implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Key and path argument must match, and the first path segment must equal the group string
    // that follows.
    atlas.put("/jdx_phone_check/splash_activity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/jdx_phone_check/splash_activity", "jdx_phone_check", null, -1, -2147483648));
  }
}
