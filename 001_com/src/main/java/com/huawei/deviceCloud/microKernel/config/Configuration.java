/*
 * Supplies kernel settings from JVM system properties, so the update server address can be changed
 * without a rebuild, as the tests do.
 */
package com.huawei.deviceCloud.microKernel.config;

/**
 * Settings of the micro kernel.
 */
public final class Configuration
{
    /**
     * @return the update server's address, the system property microKernel.checkUrl ("" when
     *         unset)
     */
    public static String getCheckUrl()
    {
        return System.getProperty("microKernel.checkUrl", "");
    }
}
