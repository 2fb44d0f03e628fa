/*
 * Holds one entry of the plugin list and converts it to and from JSON with the same six keys, so a
 * saved entry reads back unchanged. packageName is set only through fromJsonObject; the other
 * fields are public and callers change them directly.
 */
package com.huawei.deviceCloud.microKernel.manager.update.info;

import com.huawei.deviceCloud.microKernel.util.EXLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plugin of the plugin list. Its JSON keys are the field names.
 */
public final class ComponentInfo
{
    private static final EXLogger LOGGER = EXLogger.getInstance();

    private String packageName = "";

    public int componentID;

    public int versionCode;

    public String versionName = "";

    public String downloadURL = "";

    /** class name of the plugin's IPluginActivator */
    public String activator = "";

    public String getPackageName()
    {
        return packageName;
    }

    /**
     * @param json one entry of "plugins"; missing keys give "" or 0
     * @return plugin info
     */
    public static ComponentInfo fromJsonObject(JSONObject json)
    {
        ComponentInfo info = new ComponentInfo();
        // optString and optInt never throw: a missing or unusable key gives "" or 0, and no check
        // is made here. The tests show loadPluginList refusing such entries.
        info.packageName = json.optString("packageName");
        info.componentID = json.optInt("componentID");
        info.versionCode = json.optInt("versionCode");
        info.versionName = json.optString("versionName");
        info.downloadURL = json.optString("downloadURL");
        info.activator = json.optString("activator");
        return info;
    }

    /**
     * @return the JSON form, or null on failure
     */
    public JSONObject toJsonObject()
    {
        try
        {
            JSONObject json = new JSONObject();
            // The keys written here are the ones fromJsonObject reads, which is what keeps saving
            // and loading symmetric.
            json.put("packageName", packageName);
            json.put("componentID", componentID);
            json.put("versionCode", versionCode);
            json.put("versionName", versionName);
            json.put("downloadURL", downloadURL);
            json.put("activator", activator);
            return json;
        }
        catch (JSONException e)
        {
            LOGGER.e("Fail to build json of ", packageName, e);
            return null;
        }
    }

    public String toJsonString()
    {
        JSONObject json = toJsonObject();
        // A null object becomes "", so toJsonString and toString never return null.
        return (null == json) ? "" : json.toString();
    }

    @Override
    public String toString()
    {
        return toJsonString();
    }
}
