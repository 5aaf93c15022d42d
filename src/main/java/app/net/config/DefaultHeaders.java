/*
 * Keeps one process-wide map of default request headers, filled once in the static initializer
 * with Accept, platform and User-Agent entries. mergeHeaders writes the caller's entries into that
 * shared map, overwriting defaults of the same name, and returns the map itself.
 */
package app.net.config;

import java.util.HashMap;
import java.util.Map;

public final class DefaultHeaders {
    public static final Companion Companion = new Companion();
    public static final HashMap<String, String> headers;

    public static final HashMap<String, String> getHeaders() {
        return headers;
    }

    public static final class Companion {
        public final Map<String, String> mergeHeaders(Map<String, String> headers) {
            DefaultHeaders.getHeaders().putAll(headers);
            return DefaultHeaders.getHeaders();
        }

        public final String readUserAgent() {
            try {
                String userAgent = System.getProperty("http.agent");
                // A missing http.agent property gives an empty User-Agent.
                if (userAgent == null) userAgent = "";
                StringBuffer sb = new StringBuffer();
                int length = userAgent.length();

                for (int i = 0; i < length; ++i) {
                    char c = userAgent.charAt(i);
                    if (c > 31 && c < 127) {
                        sb.append(c);
                    } else {
                        sb.append(String.format("\\u%04x", Integer.valueOf(c)));
                    }
                }

                return sb.toString();
            } catch (Exception e) {
                // Any failure yields an empty User-Agent instead of breaking class initialization.
                return "";
            }
        }

        public Companion() {
        }
    }

    static {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("X-Requested-With", "XMLHttpRequest");
        map.put("Accept", "application/json");
        map.put("Platform", "Android");
        // Companion is assigned in an earlier static field, so it can already be used in this
        // initializer.
        map.put("User-Agent", Companion.readUserAgent());

        headers = map;
    }
}
