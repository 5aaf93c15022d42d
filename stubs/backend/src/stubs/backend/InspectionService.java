/*
 * Stand-in for the JDX inspection backend (jdx-qa-service), which can't be had here: the five
 * services the app calls, each answer computed from the request and the JSON files of
 * stubs/backend/data (hidden-config.json, properties.json, products.json, official-records.json).
 * Reports are kept in memory only.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

final class InspectionService {

    static final String HIDDEN_CONFIG = "jdx-qa-service/app/inspection-app/hidden-config";
    static final String REMAINDER_DETAIL = "jdx-qa-service/app/inspection-app/remainder-detail";
    static final String REPORT_CREATE = "jdx-qa-service/app/inspection-app/report/create";
    static final String OFFICIAL_INSPECTION = "jdx-qa-service/app/inspection-app/official-inspection";
    static final String REPORT_RECEIVE = "jdx-qa-service/app/inspection/report/receive/inspection-app/v2";

    static final int OK = 200;
    /** Report receive: the report holds no check results (app codes). */
    static final int REPORT_NO_APP_CODES = 100;
    /** Report receive: the phone can't be told apart (no IMEI, no SN, no device number). */
    static final int REPORT_NO_DEVICE = 101;
    static final int BAD_REQUEST = 400000001;
    static final int NO_HIDDEN_CONFIG = 400000004;
    static final int UNKNOWN_PRODUCT = 400000005;
    /** The code OfficialQueryActivity sends to the abnormal screen. */
    static final int UNKNOWN_NUMBER = 400000006;
    static final int UNKNOWN_VALUE = 400000007;

    /** One answer in the BaseModel shape: code, resultMessage, data. */
    static final class Reply {
        final int code;
        final String message;
        final JsonElement data;

        Reply(int code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    private final JsonArray hiddenConfigs;
    private final Map<Integer, JsonObject> propertyCatalog = new HashMap<>();
    private final JsonArray products;
    private final JsonArray officialRecords;
    private final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger reportSeq = new AtomicInteger();
    private final AtomicInteger receiveSeq = new AtomicInteger();

    InspectionService(Path dataDir) throws IOException {
        hiddenConfigs = read(dataDir, "hidden-config.json");
        for (JsonElement e : read(dataDir, "properties.json")) {
            propertyCatalog.put(e.getAsJsonObject().get("propertyNameId").getAsInt(), e.getAsJsonObject());
        }
        products = read(dataDir, "products.json");
        officialRecords = read(dataDir, "official-records.json");
    }

    private static JsonArray read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static boolean serves(String path) {
        return List.of(HIDDEN_CONFIG, REMAINDER_DETAIL, REPORT_CREATE, OFFICIAL_INSPECTION, REPORT_RECEIVE).contains(path);
    }

    /** The reports kept so far (created and received), oldest first. */
    List<JsonObject> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    Reply handle(String path, String body) {
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            switch (path) {
                case HIDDEN_CONFIG: return hiddenConfig(req);
                case REMAINDER_DETAIL: return remainderDetail(req);
                case REPORT_CREATE: return createReport(req);
                case OFFICIAL_INSPECTION: return officialInspection(req);
                case REPORT_RECEIVE: return receiveReport(req);
                default: throw new IllegalArgumentException("not served: " + path);
            }
        } catch (RuntimeException e) {
            // not JSON, or a field of the wrong shape
            return new Reply(BAD_REQUEST, "请求参数错误: " + e.getMessage(), null);
        }
    }

    // HiddenAppCodesReq -> HiddenAppCodesResp: the model's own entry, else the brand-wide entry (no model).
    private Reply hiddenConfig(JsonObject req) {
        String brand = str(req, "deviceInfoBrand");
        String model = str(req, "deviceInfoModel");
        if (brand == null || model == null) {
            return new Reply(BAD_REQUEST, "缺少 deviceInfoBrand 或 deviceInfoModel", null);
        }
        JsonObject brandWide = null;
        for (JsonElement e : hiddenConfigs) {
            JsonObject config = e.getAsJsonObject();
            if (!brand.equalsIgnoreCase(str(config, "brand"))) continue;
            if (model.equalsIgnoreCase(str(config, "model"))) return hiddenCodes(config);
            if (str(config, "model") == null) brandWide = config;
        }
        if (brandWide != null) return hiddenCodes(brandWide);
        return new Reply(NO_HIDDEN_CONFIG, "没有 " + brand + " " + model + " 的隐藏配置", null);
    }

    private static Reply hiddenCodes(JsonObject config) {
        JsonObject data = new JsonObject();
        data.add("hiddenAppCodes", config.getAsJsonArray("hiddenAppCodes"));
        data.addProperty("id", config.get("id").getAsInt());
        return new Reply(OK, "success", data);
    }

    // RemainPropsReq -> RemainPropsResp: the app codes decide some property values, the rest remain to be chosen.
    private Reply remainderDetail(JsonObject req) {
        Map<String, String> codes = appCodes(req);
        String brand = codes.get("DeviceInfo_Brand");
        String model = codes.get("DeviceInfo_Model");
        if (brand == null || model == null) {
            return new Reply(BAD_REQUEST, "app codes 缺少 DeviceInfo_Brand 或 DeviceInfo_Model", null);
        }
        JsonObject product = productFor(brand, model);
        if (product == null) {
            return new Reply(UNKNOWN_PRODUCT, "未找到 " + brand + " " + model + " 对应的商品", null);
        }
        JsonArray mapping = new JsonArray();
        JsonArray remain = new JsonArray();
        for (JsonObject property : propertiesOf(product)) {
            JsonObject decided = decidedValue(property, codes);
            if (decided != null) {
                JsonObject value = new JsonObject();
                value.addProperty("isSkuProperty", property.get("isSkuProperty").getAsBoolean());
                value.addProperty("propertyName", str(property, "propertyName"));
                value.addProperty("propertyNameId", property.get("propertyNameId").getAsInt());
                value.addProperty("propertyValueId", decided.get("propertyValueId").getAsInt());
                value.addProperty("propertyValueName", str(decided, "propertyValueName"));
                value.addProperty("rankOrder", decided.get("rankOrder").getAsInt());
                mapping.add(value);
            } else {
                JsonArray values = new JsonArray();
                for (JsonElement e : property.getAsJsonArray("values")) {
                    JsonObject value = new JsonObject();
                    value.addProperty("propertyValueId", e.getAsJsonObject().get("propertyValueId").getAsInt());
                    value.addProperty("propertyValueName", str(e.getAsJsonObject(), "propertyValueName"));
                    value.addProperty("rankOrder", e.getAsJsonObject().get("rankOrder").getAsInt());
                    value.addProperty("isSelect", false);
                    values.add(value);
                }
                JsonObject remainProperty = new JsonObject();
                remainProperty.addProperty("isSkuProperty", property.get("isSkuProperty").getAsBoolean());
                remainProperty.addProperty("propertyName", str(property, "propertyName"));
                remainProperty.addProperty("propertyNameId", property.get("propertyNameId").getAsInt());
                remainProperty.add("propertyValues", values);
                remainProperty.addProperty("isSelectedValue", "");
                remainProperty.addProperty("selectedPpvId", -1);
                remain.add(remainProperty);
            }
        }
        JsonObject data = new JsonObject();
        for (String key : List.of("brandId", "brandName", "categoryId", "categoryName", "productId", "productName")) {
            data.add(key, product.get(key));
        }
        data.add("mappingPropertyValues", mapping);
        data.add("remainProperties", remain);
        return new Reply(OK, "success", data);
    }

    /** The value whose appCodeValues hold the value the request sent for the property's app code, if any. */
    private static JsonObject decidedValue(JsonObject property, Map<String, String> codes) {
        String sent = codes.get(str(property, "appCode"));
        if (sent == null) return null;
        for (JsonElement e : property.getAsJsonArray("values")) {
            for (JsonElement v : e.getAsJsonObject().getAsJsonArray("appCodeValues")) {
                if (v.getAsString().equalsIgnoreCase(sent)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    // CreateReportReq, or through the box {"appCodes": RemainPropsReq, "createReport": CreateReportReq} -> CreateReportResp.
    private Reply createReport(JsonObject req) {
        JsonObject create = req.has("createReport") ? req.getAsJsonObject("createReport") : req;
        JsonElement productId = create.get("productId");
        JsonObject product = productId == null || productId.isJsonNull() ? null : productById(productId.getAsInt());
        if (product == null) {
            return new Reply(UNKNOWN_PRODUCT, "未知商品: " + productId, null);
        }
        JsonArray priceValues = create.has("pricePropertyValues") ? create.getAsJsonArray("pricePropertyValues") : new JsonArray();
        if (priceValues.size() == 0) {
            return new Reply(BAD_REQUEST, "缺少 pricePropertyValues", null);
        }
        Set<Integer> known = new HashSet<>();
        for (JsonObject property : propertiesOf(product)) {
            for (JsonElement e : property.getAsJsonArray("values")) {
                known.add(e.getAsJsonObject().get("propertyValueId").getAsInt());
            }
        }
        for (JsonElement e : priceValues) {
            int id = e.getAsJsonObject().get("pricePropertyValueId").getAsInt();
            if (!known.contains(id)) {
                return new Reply(UNKNOWN_VALUE, "商品 " + str(product, "productName") + " 没有属性值 " + id, null);
            }
        }
        int seq = reportSeq.incrementAndGet();
        String reportNo = "JDX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", seq);
        JsonObject report = new JsonObject();
        report.addProperty("kind", "create");
        report.addProperty("reportNo", reportNo);
        report.add("createReport", create);
        report.add("appCodes", req.get("appCodes"));
        reports.add(report);

        JsonObject data = new JsonObject();
        data.addProperty("businessNo", str(create, "appId") + "-" + seq);
        data.addProperty("inspectionServiceId", seq);
        data.addProperty("reportNo", reportNo);
        return new Reply(OK, "success", data);
    }

    // OfficialInspectionReq -> {imei | sn, model, map}: the record of that number for that brand, warranty worked out from today.
    private Reply officialInspection(JsonObject req) {
        String number = str(req, "imeiOrSn") == null ? "" : str(req, "imeiOrSn").trim();
        int brandType = req.has("brandType") ? req.get("brandType").getAsInt() : -1;
        for (JsonElement e : officialRecords) {
            JsonObject record = e.getAsJsonObject();
            String key = record.has("imei") ? "imei" : "sn";
            if (record.get("brandType").getAsInt() != brandType || !number.equalsIgnoreCase(str(record, key))) continue;

            JsonObject map = new JsonObject();
            String activation = str(record, "activationDate");
            if (activation == null) {
                map.addProperty("激活状态", "未激活");
                map.addProperty("保修状态", "未激活，保修未开始");
            } else {
                LocalDate end = LocalDate.parse(activation).plusMonths(record.get("warrantyMonths").getAsInt());
                long left = ChronoUnit.DAYS.between(LocalDate.now(), end);
                map.addProperty("激活状态", "已激活");
                map.addProperty("激活日期", activation);
                map.addProperty("保修到期", end.toString());
                map.addProperty("保修状态", left >= 0 ? "保修期内（剩余 " + left + " 天）" : "已过保");
            }
            for (Map.Entry<String, JsonElement> detail : record.getAsJsonObject("details").entrySet()) {
                map.add(detail.getKey(), detail.getValue());
            }
            JsonObject data = new JsonObject();
            data.addProperty(key, str(record, key));
            data.addProperty("model", str(record, "model"));
            data.add("map", map);
            return new Reply(OK, "success", data);
        }
        return new Reply(UNKNOWN_NUMBER, "未查询到 " + number + " 的官网信息", null);
    }

    // RemainPropsReq sent by the box -> kept; 100 without app codes, 101 without any device number.
    private Reply receiveReport(JsonObject req) {
        JsonArray codes = req.has("appCodes") && req.get("appCodes").isJsonArray() ? req.getAsJsonArray("appCodes") : new JsonArray();
        if (codes.size() == 0) {
            return new Reply(REPORT_NO_APP_CODES, "报告中没有检测结果", null);
        }
        boolean hasImei = req.has("imeis") && req.get("imeis").isJsonArray() && req.getAsJsonArray("imeis").size() > 0;
        if (!hasImei && isBlank(str(req, "sn")) && isBlank(str(req, "uniqueNo"))) {
            return new Reply(REPORT_NO_DEVICE, "无法识别设备：没有 IMEI、SN 或设备编号", null);
        }
        JsonObject report = new JsonObject();
        report.addProperty("kind", "receive");
        report.add("report", req);
        reports.add(report);
        JsonObject data = new JsonObject();
        data.addProperty("receiveId", receiveSeq.incrementAndGet());
        return new Reply(OK, "success", data);
    }

    private JsonObject productFor(String brand, String model) {
        for (JsonElement e : products) {
            JsonObject product = e.getAsJsonObject();
            if (!brand.equalsIgnoreCase(str(product, "deviceBrand"))) continue;
            for (JsonElement m : product.getAsJsonArray("deviceModels")) {
                if (model.equalsIgnoreCase(m.getAsString())) return product;
            }
        }
        return null;
    }

    private JsonObject productById(int productId) {
        for (JsonElement e : products) {
            if (e.getAsJsonObject().get("productId").getAsInt() == productId) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The product's properties from the catalog, in the product's order, each holding only the
     * values the product lists (all of them when it lists none), ranked from 1.
     */
    private List<JsonObject> propertiesOf(JsonObject product) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : product.getAsJsonArray("properties")) {
            JsonObject ref = e.getAsJsonObject();
            JsonObject property = propertyCatalog.get(ref.get("propertyNameId").getAsInt()).deepCopy();
            JsonArray values = new JsonArray();
            for (JsonElement v : property.getAsJsonArray("values")) {
                if (ref.has("valueIds") && !ref.getAsJsonArray("valueIds").contains(v.getAsJsonObject().get("propertyValueId"))) continue;
                v.getAsJsonObject().addProperty("rankOrder", values.size() + 1);
                values.add(v);
            }
            property.add("values", values);
            list.add(property);
        }
        return list;
    }

    private static Map<String, String> appCodes(JsonObject req) {
        Map<String, String> codes = new HashMap<>();
        if (req.has("appCodes") && req.get("appCodes").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("appCodes")) {
                String code = str(e.getAsJsonObject(), "code");
                String value = str(e.getAsJsonObject(), "value");
                if (code != null && value != null) codes.put(code, value);
            }
        }
        return codes;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
