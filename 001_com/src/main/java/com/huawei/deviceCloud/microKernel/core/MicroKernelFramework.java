/*
 * Keeps one kernel per process that prepares the plugin folder, starts plugins and holds the
 * services they register. start copies the bundled plugin list into the folder that
 * PluginUpdateManager names. loadPlugin then looks the plugin up through that manager, builds its
 * activator by reflection and passes it this kernel. The activator's registerService calls fill a
 * map from name to a list of services, and getService reads that map. On a fresh install, start
 * must run before loadPlugin so that the lookup has a list to read.
 */
package com.huawei.deviceCloud.microKernel.core;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginActivator;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;
import com.huawei.deviceCloud.microKernel.manager.update.PluginUpdateManager;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.EXLogger;
import com.huawei.deviceCloud.microKernel.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The micro kernel: keeps the plugin list, starts plugins and holds the services they register.
 */
public final class MicroKernelFramework implements IPluginContext
{
    /** Logger */
    private static final EXLogger LOGGER = EXLogger.getInstance();

    /** instance */
    private static MicroKernelFramework instance = null;

    /** context */
    private final Context context;

    /** services by name */
    private final Map<String, List<Object>> services = new HashMap<String, List<Object>>();

    private MicroKernelFramework(Context context)
    {
        this.context = context;
    }

    /**
     * get instance
     * 
     * @param context context
     * @return instance
     */
    public static synchronized MicroKernelFramework getInstance(Context context)
    {
        // Only the context of the first call is kept; later calls get the same kernel whatever
        // context they pass.
        if (null == instance)
        {
            instance = new MicroKernelFramework(context);
        }
        return instance;
    }

    /**
     * Makes the plugin folder and puts the bundled plugin list there when it holds none.
     */
    public void start()
    {
        String pluginDir = PluginUpdateManager.getInstance(context).getPluginDir();
        File listFile = new File(pluginDir, "pluginList.json");
        // An existing list is never overwritten, so a list saved by updates survives later starts.
        if (listFile.exists())
        {
            return;
        }
        // The folder must exist before the copy can create the list file inside it.
        new File(pluginDir).mkdirs();
        try
        {
            FileUtil.copyFile(context.getAssets().open("pluginList.json"), listFile.getAbsolutePath());
        }
        catch (IOException e)
        {
            // A failed copy is only logged, so start never throws.
            LOGGER.e("Fail to copy the bundled plugin list", e);
        }
    }

    /**
     * Starts the plugin's activator with this kernel as its context.
     * 
     * @param name package name of the plugin
     * @throws PluginException the plugin is unknown or fails to start
     */
    public void loadPlugin(String name) throws PluginException
    {
        ComponentInfo info = PluginUpdateManager.getInstance(context).getPluginInfo(name);
        // Unknown names fail here, and the exception's code stays at its default of 0.
        if (null == info)
        {
            throw new PluginException("Plugin " + name + " is not in the plugin list");
        }
        try
        {
            // The class named as activator needs an accessible no-argument constructor and must
            // implement IPluginActivator. A missing class, a failing constructor, a failed cast or
            // an exception from start all end in the catch below.
            IPluginActivator activator = (IPluginActivator) Class.forName(info.activator).getDeclaredConstructor().newInstance();
            activator.start(this);
        }
        catch (Exception e)
        {
            // Every such failure is wrapped with code 2, and the cause is kept.
            throw new PluginException("Fail to start plugin " + name, 2, e);
        }
        // Logs "Plugin <name> started", and only after start has returned.
        LOGGER.d("Plugin ", name, " started");
    }

    @Override
    public synchronized void registerService(String name, Object service)
    {
        // Services are kept in registration order in one list per name, so several may share a
        // name; SDKWrapper takes element 0, the first one registered.
        List<Object> list = services.get(name);
        if (null == list)
        {
            list = new ArrayList<Object>();
            services.put(name, list);
        }
        list.add(service);
    }

    /**
     * @param name service name
     * @return the services registered under that name, or null when none
     */
    public synchronized List getService(String name)
    {
        List<Object> list = services.get(name);
        // A copy is returned, so callers can't change the kernel's list; the lock orders this read
        // against concurrent registrations.
        return (null == list) ? null : new ArrayList<Object>(list);
    }
}
