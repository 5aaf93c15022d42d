package com.qualador.pjt.basewebview.jsbridge;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * One bridge message, in the field names WebViewJavascriptBridge.js reads and writes.
 */
public class Message {
    private static final Gson GSON = new Gson();

    public String callbackId;
    public String responseId;
    public String responseData;
    public String data;
    public String handlerName;

    public String toJson() {
        return GSON.toJson(this);
    }

    /** Parses the page's queue, a JSON array of messages. */
    public static List<Message> toArrayList(String json) {
        return Arrays.asList(GSON.fromJson(json, Message[].class));
    }
}
