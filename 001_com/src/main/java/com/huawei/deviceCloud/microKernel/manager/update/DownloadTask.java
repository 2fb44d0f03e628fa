/*
 * Downloads one file over HTTP on a background thread and streams it to a local path, reporting
 * progress, success or a failure code to an IDownloadListener. PluginDownloader builds each task
 * and starts it on its own thread. The task checks that owner's shared cancelled flag before every
 * read, so one cancel stops every running task. The listener gets a single outcome. It gets
 * failed(-2) when no response arrives. It gets failed(-1) for a non-200 status, a zero length or
 * an exception before the copy starts. Once the copy has started, the finally block reports either
 * success or failed(-1).
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;
import com.huawei.deviceCloud.microKernel.util.HttpUtil;
import com.huawei.deviceCloud.microKernel.util.ProxyUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * download task
 */
final class DownloadTask implements Runnable
{
    /**
     * downloadlistener
     */
    private final IDownloadListener listener;

    /**
     * target path
     */
    private final String savePath;

    /**
     * source url
     */
    private final String url;

    /**
     * PluginDownloader
     */
    final PluginDownloader owner;

    /**
     * PluginDownloader.downloadPlugin rejects a null URL, path or listener before it builds a
     * task, so these fields are non-null there.
     */
    DownloadTask(PluginDownloader pluginDownloader, String sourceURL, String targetFile, IDownloadListener downloadListener)
    {
        this.owner = pluginDownloader;
        this.url = sourceURL;
        this.savePath = targetFile;
        this.listener = downloadListener;
    }

    /**
     * download task
     */
    @Override
    public final void run()
    {
        // Create the an http connect
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        // Stays null until the copy starts, and that is the signal that matters: before then the
        // early returns or the catch blocks report the failure, afterwards only the finally block
        // does, so the listener is not told twice.
        AppDownloadInfo downloadInfo = null;
        boolean isSuccess = false;
        // Created outside the try so the finally block can always close it, even when the request
        // itself fails.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try
        {
            HttpGet httpGet = new HttpGet(this.url);
            ProxyUtil proxyUtil = new ProxyUtil(owner.context);
            HttpResponse httpResponse = proxyUtil.getHttpResponce(this.url, httpClient, httpGet);
            if (null == httpResponse)
            {
                this.listener.failed(-2);
                return;
            }

            // If http code isn't ok, fail to download.
            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode())
            {
                this.listener.failed(-1);
                return;
            }

            // Get target file size, -1 when the server sends none
            Header header = httpResponse.getFirstHeader("Content-Length");

            // A missing header gives -1, meaning unknown length; a non-numeric or over-int value
            // makes parseInt throw NumberFormatException, which the RuntimeException catch turns
            // into failed(-1).
            int fileSize = (null == header) ? -1 : Integer.parseInt(header.getValue());
            if (0 == fileSize)
            {
                this.listener.failed(-1);
                return;
            }

            File file = new File(this.savePath);

            if (!file.exists())
            {
                // The result is only logged; FileOutputStream below creates the file anyway and
                // truncates any earlier content.
                if (file.createNewFile())
                {
                    PluginDownloader.LOGGER.d("apkFile create success!");
                }
            }

            // Holds the expected size for the check after the loop: 1000 expected and 600 read
            // before a cancel fails, while with an unknown size of -1 any uncancelled end of
            // stream counts as success.
            downloadInfo = new AppDownloadInfo(fileSize);
            bis = new BufferedInputStream(httpResponse.getEntity().getContent());
            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] bytes = new byte[32 * 1024];
            int len = -1;

            // read returns -1 at end of stream, which ends the loop; a cancel takes effect before
            // the next 32 KiB read, not in the middle of one.
            while (!this.owner.cancelled && (len = bis.read(bytes)) > 0)
            {
                downloadInfo.downloadedSize += len;
                bos.write(bytes, 0, len);
                // The same downloadInfo object is passed on every chunk, carrying the running
                // total.
                this.listener.downloading(downloadInfo);
            }

            // a cancelled or cut-short download is no success
            isSuccess = (fileSize < 0) ? !this.owner.cancelled : (downloadInfo.downloadedSize == fileSize);
        }
        catch (RuntimeException e)
        {
            PluginDownloader.LOGGER.e("Fail to download plugin into ", this.savePath, e);
            // Only reports when the copy never started; otherwise the finally block reports the
            // failure.
            if (null == downloadInfo)
            {
                this.listener.failed(-1);
            }
        }
        catch (IOException e)
        {
            PluginDownloader.LOGGER.e("Fail to download plugin into ", this.savePath, e);
            if (null == downloadInfo)
            {
                this.listener.failed(-1);
            }
        }
        finally
        {
            if (null != bos)
            {
                try
                {
                    // Closing flushes the buffered tail to disk, which must happen before success
                    // is reported.
                    bos.close();
                }
                catch (IOException e)
                {
                    PluginDownloader.LOGGER.e("Fail to close bos", e);
                }
            }

            if (null != bis)
            {
                try
                {
                    bis.close();
                }
                catch (IOException e)
                {
                    PluginDownloader.LOGGER.e("Fail to close bis", e);
                }
            }

            HttpUtil.closeQuietly(httpClient);

            if (isSuccess)
            {
                PluginDownloader.LOGGER.d("Success to download plugin from ", this.url, " into ", this.savePath);
                this.listener.success(downloadInfo);
            }
            else
            {
                // A null downloadInfo means the failure was already reported above.
                if (null != downloadInfo)
                {
                    PluginDownloader.LOGGER.d("Fail to download plugin from ", this.url, " into ", this.savePath);
                    this.listener.failed(-1);
                }
            }
        }
    }
}
