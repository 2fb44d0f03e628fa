/*
 * Static helpers for device and package data: network type, subscriber and hardware IDs, build
 * fields, a language code and plugin package inspection. Device identity comes from a cached
 * preference, then the telephony device ID, then a random fallback. Each is made 16 characters
 * long and written back to the "device_info" preferences. Package inspection reads the main
 * attributes of a manifest stored inside a zip, or looks up installed package info.
 */
package com.huawei.deviceCloud.microKernel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.deviceCloud.microKernel.PluginException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {
  /**
   * Name of the preferences file where getDeviceId caches its result between calls.
   */
  public static final String PUSH_DEVICE_INFO = "device_info";

  private static final EXLogger logger = EXLogger.getInstance();

  /**
   * Entry name looked up inside the package zip by getManifest; the manifest is read from assets,
   * not META-INF.
   */
  private static String manifestPath = "assets/MANIFEST.MF";

  /**
   * Returns the ConnectivityManager type constant of the first network reported as CONNECTED, in
   * getAllNetworkInfo order, or -1 when the service is missing or nothing is connected.
   */
  public static int getAvailableNetwork(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return -1;
    }
    NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
    if (null != infos) {
      for (int j = 0; j < infos.length; j++) {
        if (infos[j].getState() == NetworkInfo.State.CONNECTED) {
          return infos[j].getType();
        }
      }
    }
    return -1;
  }

  public static String getDeviceIMSI(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager.getSubscriberId();
  }

  public static String getDeviceId(Context context) {
    String deviceId = "";
    PreferencesUtil preUtil = new PreferencesUtil(context,
        PUSH_DEVICE_INFO);
    if (preUtil.containsKey("deviceId")) {
      deviceId = preUtil.getString("deviceId");
      // A cached ID is reused only when it is exactly 16 characters; any other value falls through
      // and is rebuilt.
      if (!TextUtils.isEmpty(deviceId) && deviceId.length() == 16) {
        return deviceId;
      }
    } else {
      logger.d("no deviceId in ", PUSH_DEVICE_INFO, ", will new it");
    }
    // delete the share preference pclient_info.xml
    File shareFileDir = new File(context.getFilesDir().getParent(),
        "shared_prefs");
    if (shareFileDir.exists() && shareFileDir.isDirectory()) {
      File toDelete = new File(shareFileDir, "pclient_info.xml");
      if (toDelete.exists() && toDelete.delete()) {
        logger.d("have no device id, so delete the pclient_info.xml,success!");
      } else {
        logger.d("the file maybe not exists or delete failed.");
      }
    }
    preUtil = new PreferencesUtil(context, PUSH_DEVICE_INFO);
    TelephonyManager telephonyManager = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
    if (null != telephonyManager) {
      deviceId = telephonyManager.getDeviceId();
      if (!TextUtils.isEmpty(deviceId) && !"0".equals(deviceId)) {
        // IDs up to 14 long are right-padded with zeros to 15, then anything under 16 is
        // left-padded with zeros. The 15-digit 123456789012345 gains one leading zero; the
        // 8-character ABCDEF12 gains seven trailing zeros, then one leading zero; 16 characters
        // pass unchanged.
        if (deviceId.length() <= 16) {
          StringBuffer sb = new StringBuffer();
          int m = deviceId.length();
          for (int i = 0; i <= 14 - m; i++) {
            sb.append("0");
          }
          if (sb.length() > 0) {
            deviceId += sb.toString();
            sb.delete(0, sb.length());
          }
          int n = deviceId.length();
          for (int i = 0; i < 16 - n; i++) {
            sb.append("0");
          }
          if (sb.length() > 0) {
            deviceId = sb.toString() + deviceId;
            sb.delete(0, sb.length());
          }
        } else {
          deviceId = deviceId.substring(deviceId.length() - 16);
        }
      }
    }
    // An empty or "0" ID falls back to getUUID, which also gives 16 characters.
    if (TextUtils.isEmpty(deviceId) || "0".equals(deviceId)) {
      deviceId = getUUID();
    }

    // The ID is returned even when saving fails, so a later call may produce a different random
    // ID.
    boolean isOK = preUtil.saveString("deviceId", deviceId);
    if (!isOK) {
      logger.d("save deviceId failed ");
    }
    logger.d("get the device Id:" + deviceId);
    return deviceId;
  }

  public static String getDeviceMode() {
    return Build.MODEL;
  }

  public static int getDeviceSDKVersion() {
    return Build.VERSION.SDK_INT;
  }

  public static String getFirmWare() {
    return Build.DISPLAY;
  }

  /**
   * get the map of MANIFEST.MF.
   * 
   * @return the map of MANIFEST.MF, or null if the package has none.
   * @throws PluginException
   */
  public static Map getManifest(String filePath) throws PluginException {
    logger.d("getManifest ", filePath);
    ZipFile zipFile = null;
    Manifest manifest = null;
    InputStream is = null;
    Map result = null;
    Attributes attr = null;
    try {
      // A missing manifest entry returns null, but any failure opening or parsing the zip becomes
      // a PluginException with code 3.
      zipFile = new ZipFile(filePath);
      ZipEntry ze = zipFile.getEntry(manifestPath);
      if (ze == null) {
        return result;
      }
      is = zipFile.getInputStream(ze);
      if (is == null) {
        return result;
      }
      manifest = new Manifest(is);
      attr = manifest.getMainAttributes();
      if (attr == null) {
        throw new Exception("Can't get manifest");
      }
      logger.d("manifest in file:", manifest);
      // Only the main section's attributes are copied, as string keys and values; per-entry
      // sections are ignored.
      result = new HashMap();
      Set set = attr.entrySet();
      Iterator it = set.iterator();
      while (it.hasNext()) {
        Entry entry = (Entry) it.next();
        String key = entry.getKey().toString();
        String value = entry.getValue().toString();
        result.put(key, value);
      }
    } catch (Exception e) {
      throw new PluginException("No manifest.mf file or bad manifest.mf in path " + filePath + " , may be it is a bad package, please rePackage!",
          3, e);
    } finally {
      // Also runs after the early null returns; close failures are only printed.
      try {
        if (is != null) {
          is.close();
        }
        if (zipFile != null) {
          zipFile.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Get application package info.
   * 
   * @return PackageInfo
   */
  public static PackageInfo getPkgInfo(Context context, String packageName) {
    logger.d("getPkgVersion(pkgName:", packageName, " context:", context);
    PackageInfo packageInfo = null;
    try {
      // Flags 0 asks for no extra details; a package that isn't installed gives null.
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
    }

    return packageInfo;
  }

  public static String getTelephoneLanguage() {
    String language = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    // Only Chinese with country CN maps to "cn"; every other locale, including other Chinese
    // regions, gives "en".
    if (language.equals("zh") && country.equals("CN")) {
      return "cn";
    }else if(language.equals("en")){
    	return "en";
    }
    return "en";
  }

  public static String getUUID() {
    String randomUUID = UUID.randomUUID().toString().replace("-", "");
    int length = randomUUID.length();
    // A UUID without hyphens has 32 hex characters, so this branch always runs: an underscore plus
    // 15 characters gives the 16-character length getDeviceId requires.
    if (length > 15) {
      randomUUID = "_" + randomUUID.substring(0, 15);

    } else {
      randomUUID = "_" + "000000000000000".substring(15 - length) + randomUUID;
    }
    return randomUUID;
  }
}
