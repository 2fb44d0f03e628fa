/*
 * Singleton that starts plugin downloads, each on a new thread running a DownloadTask, and holds
 * the cancelled flag that all those tasks poll. The flag is volatile so a cancel() from another
 * thread is seen inside the download loops. downloadPlugin clears it before starting, so a cancel
 * stops downloads already running but not later ones.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.util.EXLogger;

/**
 * handle download task
 */
public final class PluginDownloader
{
    /** Logger */
    static final EXLogger LOGGER = EXLogger.getInstance();

    /** instance */
    private static PluginDownloader instance = null;

    /** lock */
    private static Object lock = new Object();

    /** cancel */
    volatile boolean cancelled = false;

    /**
     * context
     */
    public Context context = null;

    /**
     * Construction Method
     * 
     * @param context context
     */
    private PluginDownloader(Context context)
    {
        this.context = context;
    }

    /**
     * get instance
     * 
     * @param context context
     * @return instance
     */
    public static PluginDownloader getInstance(Context context)
    {
        // The first caller's context is kept; contexts passed on later calls are ignored.
        synchronized (PluginDownloader.lock)
        {
            if (instance == null)
            {
                instance = new PluginDownloader(context);
            }
            return instance;
        }
    }

    /**
     * cancel download task
     */
    public final void cancel()
    {
        cancelled = true;
    }

    /**
     * download a plugin.
     * 
     * @param sourceURL plugin url
     * @param targetFile save path
     * @param downloadListener downloadlistener
     */
    public final void downloadPlugin(String sourceURL, String targetFile, IDownloadListener downloadListener)
    {
        LOGGER.i("Download from ", sourceURL, ", save to ", targetFile);

        // Judge input
        if ((null == sourceURL) || (null == targetFile) || (null == downloadListener))
        {
            LOGGER.w("downloadPlugin, Invalid parameters");
            return;
        }

        // Because the flag is shared, clearing it here also lets an earlier task that has not yet
        // polled a pending cancel keep reading.
        cancelled = false;
        Thread downloadThread = new Thread(new DownloadTask(this, sourceURL, targetFile, downloadListener));
        downloadThread.start();
    }
}
