/*
 * Holds download progress; downloadedSize starts at 0 and reaches fileSize on success, as the
 * downloader test expects.
 */
package com.huawei.deviceCloud.microKernel.manager.update.info;

/**
 * Size of a download and how much of it has arrived.
 */
public final class AppDownloadInfo
{
    public int fileSize;

    public int downloadedSize = 0;

    public AppDownloadInfo(int fileSize)
    {
        this.fileSize = fileSize;
    }
}
