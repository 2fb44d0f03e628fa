/*
 * Wraps one named SharedPreferences file, opened with MODE_MULTI_PROCESS, behind typed getters and
 * savers plus bulk conversion to and from ContentValues. Getters fall back to false, 0 or "" when
 * a key is missing. Every change is written with a synchronous commit, whose result is returned
 * wherever the method returns a boolean. read and write map the same value types in opposite
 * directions, so a ContentValues taken from read can be written back.
 */
package com.huawei.deviceCloud.microKernel.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class PreferencesUtil {
    /**
     * Set once in the constructor and read by every other method, each of which checks it for null
     * first.
     */
    protected SharedPreferences prefs;

    public static final boolean DEF_BOOLEAN_VALUE = true;

    public PreferencesUtil(Context context, String name) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        // MODE_MULTI_PROCESS makes Android reload the file when another process may have changed
        // it, so values written elsewhere can be seen here.
        this.prefs = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public boolean containsKey(String key) {
        if (this.prefs == null) {
            return false;
        }
        return this.prefs.contains(key);
    }

    public Map getAll() {
        if (this.prefs == null) {
            return null;
        }
        return this.prefs.getAll();
    }

    public boolean getBoolean(String key) {
        if (this.prefs == null) {
            return false;
        }
        // A missing key reads as false, the same as a stored false, so containsKey is needed to
        // tell the two apart.
        return this.prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        if (this.prefs == null) {
            return 0;
        }
        return this.prefs.getInt(key, 0);
    }

    public long getLong(String key) {
        if (this.prefs == null) {
            return 0;
        }
        return this.prefs.getLong(key, 0);
    }

    public String getString(String key) {
        if (this.prefs == null) {
            return "";
        }
        return this.prefs.getString(key, "");
    }

    public ContentValues read() {
        ContentValues values = null;
        if (this.prefs == null) {
            return null;
        }

        Map map = this.prefs.getAll();
        if (map != null) {
            // Each preference becomes one ContentValues entry of the matching type; values of
            // other types, such as string sets, are left out.
            values = new ContentValues();
            Set<Map.Entry<String, Object>> valueSet = map.entrySet();
            for (Map.Entry<String, Object> entry : valueSet) {
                String key = entry.getKey();
                Object valueObj = entry.getValue();
                if (valueObj instanceof String) {
                    values.put(key, String.valueOf(valueObj));
                } else if (valueObj instanceof Integer || valueObj instanceof Short
                        || valueObj instanceof Byte) {
                    values.put(key, (Integer) valueObj);
                } else if (valueObj instanceof Long) {
                    values.put(key, (Long) valueObj);
                } else if (valueObj instanceof Float || valueObj instanceof Double) {
                    values.put(key, (Float) valueObj);
                } else if (valueObj instanceof Boolean) {
                    values.put(key, (Boolean) valueObj);
                }
            }
        }
        return values;
    }

    public boolean removeKey(String key) {
        // false is returned both when the key is absent and when prefs is missing, so false does
        // not always mean a commit failed.
        if (this.prefs == null || !this.prefs.contains(key)) {
            return false;
        }
        if (this.prefs != null) {
            return this.prefs.edit().remove(key).commit();
        }

        return false;
    }

    public boolean removeKey(String[] key) {
        if (this.prefs != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            for (String removeKey : key) {
                // Only keys that are present are removed, but commit still runs and its result is
                // returned even when none of the keys was present.
                if (this.prefs.contains(removeKey)) {
                    editor.remove(removeKey);
                }
            }
            return editor.commit();
        }
        return false;
    }

    public void saveBoolean(String key, boolean value) {
        if (this.prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        if (editor != null) {
            // The commit result is dropped, so callers cannot tell whether the value was saved.
            editor.putBoolean(key, value).commit();
        }
    }

    public boolean saveInt(String key, Integer value) {
        if (this.prefs == null) {
            return false;
        }

        SharedPreferences.Editor editor = this.prefs.edit();
        if (editor != null) {
            // A null Integer is unboxed here and throws NullPointerException; saveLong behaves the
            // same way with a null Long.
            return editor.putInt(key, value).commit();
        }

        return false;
    }

    public boolean saveLong(String key, Long value) {
        if (this.prefs == null) {
            return false;
        }

        SharedPreferences.Editor editor = this.prefs.edit();
        if (editor != null) {
            return editor.putLong(key, value).commit();
        }

        return false;
    }

    public boolean saveMap(Map map) {
        if (this.prefs != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                // Every value must be a String or the cast throws, and every entry goes into a
                // single commit whose result is returned.
                editor.putString(key, (String) map.get(key));
            }
            return editor.commit();
        }
        return false;
    }

    public boolean saveString(String key, String value) {
        if (this.prefs == null) {
            return false;
        }

        SharedPreferences.Editor editor = this.prefs.edit();
        if (editor != null) {
            return editor.putString(key, value).commit();
        }

        return false;
    }

    public boolean write(ContentValues values) {
        if (this.prefs == null || values == null) {
            return false;
        }

        SharedPreferences.Editor editor = this.prefs.edit();
        if (editor != null) {
            Set<Map.Entry<String, Object>> valueSet = values.valueSet();
            for (Map.Entry<String, Object> entry : valueSet) {
                String key = entry.getKey();
                Object valueObj = entry.getValue();
                if (valueObj instanceof String) {
                    editor.putString(key, String.valueOf(valueObj));
                } else if (valueObj instanceof Integer || valueObj instanceof Short
                        || valueObj instanceof Byte) {
                    // Short and Byte values are widened to int, so they read back through getInt.
                    editor.putInt(key, ((Number) valueObj).intValue());
                } else if (valueObj instanceof Long) {
                    editor.putLong(key, (Long) valueObj);
                } else if (valueObj instanceof Float || valueObj instanceof Double) {
                    // A Double is narrowed to float, so 0.1d is stored as the nearest float value.
                    // Null values and types such as byte[] match no branch and are skipped.
                    editor.putFloat(key, ((Number) valueObj).floatValue());
                } else if (valueObj instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) valueObj);
                }
            }
            return editor.commit();
        }

        return false;
    }
}
