/*
 * Adds the one route of group jdxzs_common to ARouter's path table, pointing it at
 * BaseApiSwitchActivity.
 */
package com.alibaba.android.arouter.routes;

import com.qualador.jdxzs.common.http.BaseApiSwitchActivity;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$jdxzs_common implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path is both the key and an argument, so edit both together; its first segment must stay
    // jdxzs_common.
    atlas.put("/jdxzs_common/api_switch_activity", RouteMeta.build(RouteType.ACTIVITY, BaseApiSwitchActivity.class, "/jdxzs_common/api_switch_activity", "jdxzs_common", null, -1, -2147483648));
  }
}
