/*
 * Receives download callbacks: downloading repeatedly with growing sizes, then one success with
 * the full info or one failure code.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;

/**
 * Progress and outcome of a plugin download.
 */
public interface IDownloadListener
{
    void downloading(AppDownloadInfo info);

    void success(AppDownloadInfo info);

    void failed(int errorCode);
}
