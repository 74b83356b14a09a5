/*
 * Two static helpers that turn JSON text into maps; both swallow parse errors instead of throwing.
 */
package com.dorrador.tracknblog.api.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Expects an object whose values are all string arrays and joins each array with no separator,
     * so {"name":["a","b"]} yields name=ab. Malformed input or a non-array value stops parsing,
     * and the entries collected so far are returned.
     */
    public static HashMap<String, String> getValues(String json) {
        HashMap<String, String> values = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                JSONArray message = jsonObject.getJSONArray(key);
                String value = "";
                for (int i = 0; i < message.length(); i++) {
                    String item = message.getString(i);
                    value += item;
                }
                values.put(key, value);
            }
        } catch (Exception exc) {
        }
        return values;
    }

    /**
     * Gson converts the object's string keys to Integer keys. Any parse failure returns null.
     */
    public static Map<Integer, Integer> getMap(String json) {
        try {
            Map<Integer, Integer> map = new Gson().fromJson(json, new TypeToken<HashMap<Integer, Integer>>() {
            }.getType());
            return map;
        } catch (Exception exc) {
            return null;
        }
    }
}
