/*
 * Reads JSON text from a file or stream into org.json objects and converts those objects
 * recursively into plain Java maps and lists. toMap and toList pass each value to unwrapJson,
 * which calls them back for nested objects and arrays, so a whole tree becomes HashMaps,
 * ArrayLists, nulls and leaf values. Read and parse errors are logged, not thrown, while
 * conversion passes JSONException on to the caller.
 */
package com.huawei.deviceCloud.microKernel.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    private static final EXLogger logger = EXLogger.getInstance();

    /**
     * JSONObject.NULL becomes null, objects become maps, arrays become lists, and other values are
     * left as they are. For example, {"a":[1,{"b":null}]} becomes a map with a → [1, {b → null}].
     */
    private static Object unwrapJson(final Object json)
            throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }

        if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        }

        if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        }
        return json;
    }

    public static JSONObject getJsonFromFile(final File file) {
        JSONObject obj;
        try {
            // A missing file gives an empty object, but a file that exists and fails to read or
            // parse gives null from inputStream2Json, so callers can receive either.
            obj = inputStream2Json(new FileInputStream(file));
        } catch (final FileNotFoundException e) {
            logger.e("File not exists", e);
            try {
                obj = new JSONObject("{}");
            } catch (final JSONException e1) {
                // Won't happen
                obj = null;
            }
        }

        return obj;
    }

    //
    // It's an error if JSONObject is null or does not contain the key
    //
    public static Map getMap(final JSONObject json, final String key)
            throws JSONException {
        final JSONObject jo = json.getJSONObject(key);
        return toMap(jo);
    }

    public static JSONObject inputStream2Json(final InputStream is) {
        final StringBuilder sb = new StringBuilder();
        try {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Line breaks are added back so the text given to the parser keeps its lines. The
                // stream is closed in finally whether parsing succeeds or not.
                sb.append(line).append("\n");
            }

            return new JSONObject(sb.toString());
        } catch (final Exception e) {
            logger.e("Fail to parse json file", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a read or parse error, which has already been logged.
        return null;
    }

    //
    // It is an EMPTY OBJECT if any of the following is true:
    // 1. json is null
    // 2. json does not contain any name/value pairs
    //
    public static boolean isEmptyObject(final JSONObject json) {
        // names() returns null when the object has no keys, so {} counts as empty.
        return json == null || json.names() == null;
    }

    public static List toList(final JSONArray array) throws JSONException {
        final List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            final Object json = array.get(i);
            final Object value = unwrapJson(json);
            list.add(value);
        }
        return list;
    }

    public static Map toMap(final JSONObject json) throws JSONException {
        // A HashMap does not keep the key order of the source object.
        final Map map = new HashMap();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            final Object value = unwrapJson(json.get(key));
            map.put(key, value);
        }
        return map;
    }
}
