/*
 * Signals plugin failures in the kernel, such as an unknown plugin name or an activator that
 * fails; only the three-argument constructor sets an error code.
 */
package com.huawei.deviceCloud.microKernel;

/**
 * A plugin that is invalid, unknown or fails to start.
 */
public class PluginException extends Exception
{
    /** error code */
    private int code;

    public PluginException(String message)
    {
        super(message);
    }

    public PluginException(String message, int code, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }
}
