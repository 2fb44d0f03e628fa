/*
 * The kernel side that a plugin sees; one name may hold several services.
 */
package com.huawei.deviceCloud.microKernel.core.intf;

/**
 * What the kernel hands a plugin when it starts.
 */
public interface IPluginContext
{
    void registerService(String name, Object service);
}
