/*
 * Runs one update request against the owner's checkUrl. Clearing checking in finally lets a later
 * check start even when the request throws.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

/**
 * check task: asks the update server, then lets the next check start
 */
final class CheckNewVersionTask implements Runnable
{
    final PluginUpdateManager owner;

    CheckNewVersionTask(PluginUpdateManager pluginUpdateManager)
    {
        this.owner = pluginUpdateManager;
    }

    @Override
    public final void run()
    {
        try
        {
            owner.requestNewVersions(owner.checkUrl);
        }
        finally
        {
            owner.checking = false;
        }
    }
}
