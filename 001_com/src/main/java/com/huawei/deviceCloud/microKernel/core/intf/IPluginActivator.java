/*
 * The kernel builds it by reflection and calls start, where services get registered.
 */
package com.huawei.deviceCloud.microKernel.core.intf;

/**
 * Entry point of a plugin, created by name from its "activator" in the plugin list.
 */
public interface IPluginActivator
{
    void start(IPluginContext context);

    void stop(IPluginContext context);
}
