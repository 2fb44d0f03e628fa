/*
 * Keeps the local plugin registry in pluginList.json under the app's files directory and checks a
 * server for newer plugin versions. checkNewVersion copies the caller's plugins into
 * componentList, sets the checking flag and starts a thread running a CheckNewVersionTask built
 * from this manager. requestNewVersions posts that list with device details to an update URL.
 * handleUpdateResponse then writes a <packageName>.json file for each plugin the server reports as
 * newer. Other methods read, validate, modify or rewrite pluginList.json, whose "plugins" array
 * holds one ComponentInfo JSON object per plugin.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.config.Configuration;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.EXLogger;
import com.huawei.deviceCloud.microKernel.util.FileUtil;
import com.huawei.deviceCloud.microKernel.util.HttpUtil;
import com.huawei.deviceCloud.microKernel.util.Json;
import com.huawei.deviceCloud.microKernel.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle update choice
 */
public final class PluginUpdateManager
{
    /** Logger */
    static final EXLogger LOGGER = EXLogger.getInstance();

    /** instance */
    private static PluginUpdateManager instance = null;

    /** lock */
    private static Object lock = new Object();

    /** context */
    public Context context = null;

    /**
     * plugin list
     */
    public List componentList = new ArrayList();

    /** url of getting new component version information */
    String checkUrl = Configuration.getCheckUrl();

    /**
     * version check in progress flag
     */
    public boolean checking = false;

    /** plugin path */
    private String pluginDir = null;

    /**
     * check task
     */
    private Runnable checkTask = new CheckNewVersionTask(this);

    /**
     * Construction Method
     * 
     * @param context context
     */
    private PluginUpdateManager(Context context)
    {
        this.context = context;
        // The path ends with a separator so file names are appended directly, giving
        // <filesDir>/SDKPlugin/pluginList.json.
        pluginDir =
            context.getFilesDir().getAbsolutePath() + File.separator
            + "SDKPlugin" + File.separator;
    }

    /**
     * parse plugin list
     * 
     * @param fileInputStream stream
     * @return the map that contain components information
     */
    public static final Map parseComponents(InputStream fileInputStream)
    {
        // Keys are package names, so a later entry with the same name replaces an earlier one. No
        // entry is validated here. On a JSONException the entries parsed so far are still
        // returned.
        Map componentMap = new HashMap();

        try
        {
            JSONObject appInfoConf = Json.inputStream2Json(fileInputStream);

            // Judge parameter validity
            if ((null != appInfoConf) && appInfoConf.has("plugins"))
            {
                JSONArray appsArray = appInfoConf.optJSONArray("plugins");

                for (int i = 0; i < appsArray.length(); i++)
                {
                    JSONObject pluginObj = appsArray.getJSONObject(i);

                    ComponentInfo info = ComponentInfo.fromJsonObject(pluginObj);

                    componentMap.put(info.getPackageName(), info);
                }
            }
        }
        catch (JSONException e)
        {
            LOGGER.e("Fail to parse plugin list file stream", e);
        }
        return componentMap;
    }

    /**
     * get instance
     * 
     * @param context context
     * @return instance
     */
    public static PluginUpdateManager getInstance(Context context)
    {
        synchronized (PluginUpdateManager.lock)
        {
            if (null == instance)
            {
                instance = new PluginUpdateManager(context);
            }

            return instance;
        }
    }

    /**
     * read a json file
     * 
     * @param jsonFile file
     * @return JSONObject
     */
    private static JSONObject readJsonFile(File jsonFile)
    {
        // Returns null for a missing file or an unreadable one, after logging; callers treat null
        // as "no list".
        JSONObject jsonConfig = null;

        if (!jsonFile.exists())
        {
            LOGGER.e("File " + jsonFile.getAbsolutePath() + " not exists");
            return null;
        }

        try
        {
            FileInputStream fileInputStream = new FileInputStream(jsonFile);
            jsonConfig = Json.inputStream2Json(fileInputStream);
        }
        catch (FileNotFoundException e)
        {
            LOGGER.e("Fail to read file ", jsonFile.getAbsolutePath(), e);
        }

        return jsonConfig;
    }

    /**
     * parse plugin list file
     * 
     * @param jsonFile plugin list file
     * @return plugin map
     * @throws PluginException plugin is invalid.
     */
    private static Map parsePluginFile(File jsonFile) throws PluginException
    {
        // Yields the valid plugins keyed by package name. It yields null when the file is missing,
        // has no "plugins" key or is not valid JSON. It throws PluginException at the first
        // invalid entry.
        Map componentMap = new HashMap();
        ComponentInfo info = null;

        try
        {
            JSONObject jsonConfig = readJsonFile(jsonFile);

            if ((null != jsonConfig) && jsonConfig.has("plugins"))
            {
                JSONArray appsArray = jsonConfig.optJSONArray("plugins");

                for (int i = 0, mlen = appsArray.length(); i < mlen; i++)
                {
                    JSONObject pluginObj = appsArray.getJSONObject(i);
                    info = ComponentInfo.fromJsonObject(pluginObj);

                    // add valid plugins to the map, reject invalid ones
                    if (!info.getPackageName().equals("")
                        && (info.componentID > 0)
                        && (info.versionCode > 0)
                        && !info.versionName.equals(""))
                    {
                        // An entry counts as valid only with a non-empty package name and version
                        // name and a componentID and versionCode above 0.
                        componentMap.put(info.getPackageName(), info);
                    }
                    else
                    {
                        // One bad entry rejects the whole list; the entries collected so far are
                        // discarded.
                        throw new PluginException(info.getPackageName()
                            + " is not a valid plugin config");
                    }
                }
            }
            else
            {
                // null, not an empty map, tells callers there is no usable list file.
                componentMap = null;
            }
        }
        catch (JSONException e)
        {
            LOGGER.e("Fail to parse plugin list file ",
                jsonFile.getAbsolutePath(),
                e);
            return null;
        }

        return componentMap;
    }

    /**
     * handle the response of updating.
     * 
     * @param responseStr response
     */
    private void handleUpdateResponse(String responseStr)
    {
        try
        {
            // A response that is not JSON, including an empty one, throws JSONException here and
            // is only logged below.
            JSONObject jsonObject = new JSONObject(responseStr);

            if (!jsonObject.has("status"))
            {
                LOGGER.i("responseStr is not a valid json, or there are no status");
                return;
            }

            // Only status 0 counts as success; any other value ends processing without touching
            // local files.
            int status = jsonObject.getInt("status");
            LOGGER.d("getAppNewVersionLst, status=" + status);

            if (status != 0)
            {
                LOGGER.i("Status is not success, status=", status);
                return;
            }
            if (!jsonObject.has("components"))
            {
                LOGGER.i("There are no components in response");
                return;
            }

            JSONArray componentArray = jsonObject.optJSONArray("components");
            int len = componentArray.length();

            // A PluginException from an invalid local entry jumps to the catch below, so no
            // component of this response is applied.
            Map pluginMap = loadPluginList();

            for (int i = 0; i < len; i++)
            {
                JSONObject component = componentArray.getJSONObject(i);
                // optInt yields 0 when the field is absent, and local versionCodes are above 0, so
                // such a component is always treated as not newer.
                int version = component.optInt("version");
                String packageName = component.optString("name");

                ComponentInfo pluginObj = (ComponentInfo) pluginMap.get(packageName);
                if (null == pluginObj)
                {
                    LOGGER.w("Plugin ", packageName, " not in local list");
                    continue;
                }
                else if (version <= pluginObj.versionCode)
                {
                    // Only a strictly higher server version updates: local 3 with server 5
                    // proceeds, local 3 with server 3 or 2 is skipped.
                    LOGGER.i("Plugin ", packageName, " not updated, local version=", pluginObj.versionCode, ", server version=", version);
                    continue;
                }

                LOGGER.d("pluginObj : ", pluginObj);
                // The server's URL gets "full/" appended and becomes the plugin's download
                // location.
                pluginObj.downloadURL = component.optString("url") + "full/";
                pluginObj.versionCode = version;

                // Without a versionName from the server one is built, e.g. package "com.a.b" at
                // version 7 becomes "com.a.b 7".
                if (!component.has("versionName")) {// build a version name when the server sends none
                	pluginObj.versionName = packageName + " " + Integer.toString(version);
                } else {
                	pluginObj.versionName = component.optString("versionName");
                }
                
                // Each updated plugin goes to its own file; pluginList.json and the map returned
                // by loadPluginList are left unchanged on disk.
                FileUtil.writeFile(pluginDir, packageName + ".json", pluginObj.toJsonString());
            }
        }
        catch (JSONException e)
        {
            LOGGER.e("Fail to getAppNewVersionLst", e);
        }
        catch (PluginException e)
        {
            LOGGER.e("Fail to getPluginList", e);
        }
    }

    /**
     * read plugin listfile
     * 
     * @return file content
     */
    private JSONObject readPluginListJson()
    {
        return readJsonFile(new File(pluginDir
            + "pluginList.json"));
    }

    /**
     * check the new version
     * 
     * @param packageNameObjMap all of the plugins.
     * @return result status
     */
    public final synchronized int checkNewVersion(Map packageNameObjMap)
    {
        // Return codes: -4 for a null or empty map, -2 with no network, -3 while a check is
        // running, 0 when a check was started.
        if ((packageNameObjMap == null) || (packageNameObjMap.size() <= 0))
        {
            LOGGER.e("Invalid parameter in checkNewVersion");
            return -4;
        }

        // check network
        if (-1 == Util.getAvailableNetwork(context))
        {
            LOGGER.d("no network,can not check new version.");
            return -2;
        }

        // The method is synchronized, so this test-and-set of checking cannot interleave with
        // another caller of checkNewVersion.
        if (!checking)
        {
            checking = true;
            LOGGER.d("checkNewVersion,begin.");

            // Only the map's values are kept; the list is replaced wholesale on each started
            // check.
            this.componentList.clear();

            Iterator packageNameObjIt = packageNameObjMap.entrySet().iterator();
            while (packageNameObjIt.hasNext())
            {
                Map.Entry obj = (Map.Entry) packageNameObjIt.next();
                this.componentList.add((ComponentInfo) obj.getValue());
            }

            // A new thread runs on every check, but the same checkTask instance is reused.
            Thread thread = new Thread(checkTask);
            thread.start();
        }
        else
        {
            // busy
            LOGGER.d(" wait checkNewVersion");
            return -3;
        }

        return 0;
    }

    /**
     * @return plugin path
     */
    public final String getPluginDir()
    {
        return this.pluginDir;
    }

    /**
     * modify plugin info in plugin list file
     * 
     * @param info plugin info
     */
    public final void updatePluginInfo(ComponentInfo info)
    {
        try
        {
            JSONObject configJson = readPluginListJson();

            if ((null == configJson) || !configJson.has("plugins"))
            {
                LOGGER.e("Fail to parse json config file");
                return;
            }

            JSONArray appsArray = configJson.optJSONArray("plugins");
            int len = appsArray.length();

            // find the special package name
            for (int i = 0; i < len; i++)
            {
                JSONObject pluginObjInList = appsArray.getJSONObject(i);

                ComponentInfo pluginObj = ComponentInfo.fromJsonObject(pluginObjInList);

                // Matching ignores case and stops at the first matching entry.
                if (info.getPackageName().equalsIgnoreCase(pluginObj.getPackageName()))
                {
                    JSONObject pluginJson = info.toJsonObject();

                    // When toJsonObject yields null, the old entry stays, but the file is still
                    // rewritten.
                    if (null != pluginJson)
                    {
                        appsArray.put(i, pluginJson);
                    }

                    String configStr = configJson.toString();
                    FileUtil.writeFile(pluginDir,
                        "pluginList.json",
                        configStr);
                    return;
                }
            }

            // With no matching package name, the file is not written.
            return;
        }
        catch (JSONException e)
        {
            LOGGER.e("Fail to modifyPluginJsonByObj", e);
        }
    }

    /**
     * Sends the component list to cloud and receive the new version list
     * 
     * @param updateUrl new component url
     */
    public final void requestNewVersions(String updateUrl)
    {
        // Without components the request is skipped, since the server would have nothing to
        // compare.
        if ((componentList == null) || (componentList.size() <= 0))
        {
            LOGGER.w("There are no mPackageNameLst");
            return;
        }

        try
        {
            String deviceMode = Util.getDeviceMode();
            String deviceId = Util.getDeviceId(this.context);
            String version = Util.getFirmWare();
            String language = Util.getTelephoneLanguage();
            int androidVersion = Util.getDeviceSDKVersion();
            String plmn = Util.getDeviceIMSI(context);

            if (null != plmn)
            {
                // The IMSI is cut to its first 5 characters; a null IMSI is sent as an empty
                // string.
                if (plmn.length() > 5)
                {
                    plmn = plmn.substring(0, 5);
                }
            }
            else
            {
                plmn = "";
            }

            Map<String, String> header = new HashMap<String, String>();
            header.put("content-type", "text/json;charset=utf-8");

            JSONObject body = new JSONObject();

            JSONObject rules = new JSONObject();

            JSONArray updateComponents = new JSONArray();

            rules.put("DeviceName", deviceMode);
            rules.put("IMEI", deviceId);
            rules.put("FirmWare", version);
            rules.put("OS", Integer.toString(androidVersion));
            rules.put("Language", language);
            rules.put("PLMN", plmn);

            JSONObject config = readPluginListJson();

            // Taken from the top level of pluginList.json, with 0 when the file or key is absent;
            // like the other numbers here it is sent as a string.
            rules.put("SDKVersionCode", Integer.toString((config != null) && config.has("SDKVersionCode") ? config.optInt("SDKVersionCode") : 0));

            // Add new application in the body
            Iterator<ComponentInfo> packageNameObjIt = componentList.iterator();
            while (packageNameObjIt.hasNext())
            {
                ComponentInfo packageNameObj = packageNameObjIt.next();
                JSONObject component = new JSONObject();
                // Version code and componentID go out as strings, while handleUpdateResponse reads
                // the server's version back as an int.
                component.put("componentID",
                    Integer.toString(packageNameObj.componentID));
                component.put("PackageName", packageNameObj.getPackageName());
                component.put("PackageVersionCode",
                    Integer.toString(packageNameObj.versionCode));

                component.put("PackageVersionName", packageNameObj.versionName);

                updateComponents.put(component);
            }

            body.put("rules", rules);
            body.put("components", updateComponents);

            LOGGER.i("Get plugin update list, request:\n", body.toString());

            HttpUtil httpPost = new HttpUtil(context);
            StringBuffer responseBuffer = new StringBuffer();
            // post fills responseBuffer, which stays empty if nothing is received.
            httpPost.post(updateUrl, header, body.toString(), responseBuffer);

            LOGGER.d("getNewVersion,http post complete. check result: "
                + responseBuffer);

            // Analysis result,check version result
            handleUpdateResponse(responseBuffer.toString());
        }
        catch (Exception e)
        {
            // Any failure, from device queries to the network, is only logged; the caller learns
            // nothing, and no local file changes.
            LOGGER.d("check new Version error:", e);
        }

    }

    /**
     * get plugin information from plugin list file
     * 
     * @param packageName packageName
     * @return ComponentInfo plugin info
     */
    public final ComponentInfo getPluginInfo(String packageName)
    {
        try
        {
            JSONObject pluginlistObj = readPluginListJson();

            if ((null != pluginlistObj) && pluginlistObj.has("plugins"))
            {
                JSONArray appsArray = pluginlistObj.optJSONArray("plugins");

                for (int i = 0; i < appsArray.length(); i++)
                {
                    JSONObject componentObj = appsArray.getJSONObject(i);
                    String name = componentObj.optString("packageName");

                    // Matches on the raw "packageName" key, ignoring case, and returns the first
                    // hit.
                    if (name.equalsIgnoreCase(packageName))
                    {
                        return ComponentInfo.fromJsonObject(componentObj);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            LOGGER.e("Fail to load plugininfo,", packageName, e);
        }

        // null covers all of these: no match, a missing list file, no "plugins" key, or a JSON
        // error.
        return null;
    }

    /**
     * load plugin list file
     * 
     * @return Map plugin list
     * @throws PluginException plugin list is invalid.
     */
    public final Map loadPluginList() throws PluginException
    {
        // Gives the validated map, null when the file is missing or malformed, and throws
        // PluginException on an invalid entry.
        return parsePluginFile(new File(pluginDir
            + "pluginList.json"));
    }

    /**
     * save plugin list into plugin list file.
     * 
     * @param packageNameObjMap packageNameObjMap
     * @return true if success, otherwise false.
     */
    public final boolean savePluginList(Map packageNameObjMap)
    {
        try
        {
            // The existing file is read first so that top-level keys other than "plugins", such as
            // SDKVersionCode, are kept.
            JSONObject configJson = readPluginListJson();
            if (null == configJson)
            {
                configJson = new JSONObject();
            }
            // The plugins array is rebuilt from the map alone, so plugins absent from the map drop
            // out of the file, and the entries follow the map's iteration order.
            JSONArray pluginJsonArray = new JSONArray();

            Iterator it = packageNameObjMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) it.next();
                JSONObject appJson =
                    ((ComponentInfo) (mapEntry.getValue())).toJsonObject();

                pluginJsonArray.put(appJson);
            }

            configJson.put("plugins", pluginJsonArray);
            String configJsonStr = configJson.toString();
            LOGGER.d("Save plugin list:", configJsonStr);
            FileUtil.writeFile(this.pluginDir,
                "pluginList.json",
                configJsonStr);
            return true;
        }
        catch (JSONException e)
        {
            LOGGER.e("Fail to save plugin list", e);
        }

        return false;
    }
}
