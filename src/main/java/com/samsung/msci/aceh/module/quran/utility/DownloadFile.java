/*
 * Downloads the files described by a list of QuranDownloadModel over HTTP on an AsyncTask, and
 * reports start, percent progress, errors, cancellation and completion to one of two listener
 * interfaces. It first requests each model that is not preloaded, reads the response's content
 * length, stores it on the model and adds it to lengthOfFile. It then downloads those models one
 * after another and computes the percentage over that combined total. The first error cancels the
 * task, calls QuranDownloadModel.abortContents for every target, clears the list and notifies the
 * listener. When no model needs downloading, completion is reported at once and the task never
 * starts.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranDownloadModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class DownloadFile
{
    protected static final String TAG = DownloadFile.class.getSimpleName();

    /**
     * Value that doDownloadFile returns, and that executeAsyncTask passes to the listener when
     * nothing needs downloading.
     */
    public static final String RESULT_COMPLETED = "true";

    //
    // contains the Urls and information regarding contents
    //
    public List<QuranDownloadModel> urlInput = null;
    /**
     * When both this and listenerAll are set, only this one is called; the cancel callback goes
     * only to listenerAll.
     */
    public DownloadFileListener listener = null;
    public DownloadFileAllListener listenerAll = null;

    private DownloadFileAsyncTask task = null;
    /**
     * Sum of the expected byte counts of all models that are not preloaded, shared by this object
     * and its task. It is reset on the main thread in onPreExecute and filled on the worker thread
     * in setTotalContentLength.
     */
    private long lengthOfFile = 0;
    /**
     * Set only through setCanceled; onPostExecute checks it, and it is separate from the
     * AsyncTask's own isCancelled state.
     */
    private boolean isCanceled = false;
    private Context activity;
    private long timeStartDownload = 0;

    private int surahId = 0;

    public DownloadFile(Context activity, List<QuranDownloadModel> urlInput, int surahId)
    {
        this.activity = activity;
        this.urlInput = urlInput;
        this.surahId = surahId;

        listener = null;
        listenerAll = null;
        initTask();
    }

    /**
     * Relies on the three-argument constructor to set the shared fields, then calls initTask
     * again, which replaces the task and resets lengthOfFile.
     */
    public DownloadFile(Context activity, List<QuranDownloadModel> urlInput, DownloadFileListener listener, int surahId)
    {
        this(activity, urlInput, surahId);

        this.listener = listener;
        initTask();
    }

    public DownloadFile(Context activity, List<QuranDownloadModel> urlInput, DownloadFileAllListener listener, int surahId)
    {
        this(activity, urlInput, surahId);

        this.listenerAll = listener;
        initTask();
    }

    /**
     * A fresh task is needed because an AsyncTask instance can only be executed once.
     */
    private void initTask()
    {
        lengthOfFile = 0;
        task = new DownloadFileAsyncTask(activity, this.surahId);
    }

    /**
     * With an empty list, or with every model preloaded, isReallyNeed2Download is false.
     * Completion is then reported synchronously on the caller's thread with RESULT_COMPLETED, and
     * listenerAll first gets 100 percent.
     */
    public void executeAsyncTask()
    {
        if(!isReallyNeed2Download())
        {
            if (listenerAll != null)
            {
                notifyDownloadProgress(100);
            }

            notifyDownloadComplete(RESULT_COMPLETED);
        }
        else if (Build.VERSION.SDK_INT >= 11)
        {
            // The thread pool lets this download run alongside other AsyncTasks instead of waiting
            // on the default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        else
        {
            task.execute(new String[0]);
        }
    }

    /**
     * Setting the flag before cancelling keeps onPostExecute from reporting completion if the task
     * is already finishing.
     */
    public void cancelAsyncTask()
    {
        setCanceled(true);
        // Every constructor creates a task, and an AsyncTask can run once, so a
        // DownloadFile is started once.
        task.cancel(true);
    }

    public boolean isCanceled()
    {
        return isCanceled;
    }

    public void setCanceled(boolean isCanceled)
    {
        this.isCanceled = isCanceled;
    }

    private class DownloadFileAsyncTask extends AsyncTask<String, Integer, String>
    {

        private Context activity;
        private int surahId = 0;

        // bytes downloaded so far over all files, used for the progress percentage
        private long total = 0;

        public DownloadFileAsyncTask(Context activity, int surahId)
        {
            this.activity = activity;
            this.surahId = surahId;
            total = 0;
        }

        public void sendErrorConnectionListener()
        {
            sendErrorListener(activity.getString(R.string.download_error_connection));
        }

        /**
         * Only the first error is reported. cancel(true) makes isCancelled true, so later calls
         * return early, and the task ends in onCancelled rather than onPostExecute. When reached
         * from doInBackground, the error listener is called on the worker thread.
         */
        private void sendErrorListener(String message)
        {
            if (!isCancelled())
            {
                cancel(true);
                notifyDownloadError(message);
            }
        }

        @Override
        protected void onPreExecute()
        {
            Logger.ilog("onPreExecute()", this);
            super.onPreExecute();

            // Start time on the main thread, used by onPostExecute to log the elapsed time.
            timeStartDownload = System.currentTimeMillis();

            lengthOfFile = 0;
            notifyDownloadStart();
        }

        @Override
        protected String doInBackground(String... args)
        {
            Logger.ilog("doInBackground()", this);

            String resultMessage = null;

            //Get total content length
            setTotalContentLength(urlInput);

            // A zero total means sizing failed, was cancelled, or found nothing to fetch.
            // Cancelling here routes the task to onCancelled so no completion is reported.
            if(isCancelled() || lengthOfFile <= 0)
            {
                cancel(true);
                return resultMessage;
            }

            for (QuranDownloadModel urlOutput : urlInput)
            {
                if (isCancelled())
                {
                    Log.d("DownloadFile", "isCancelled");
                    return resultMessage;
                }

                // Preloaded models were left out of lengthOfFile, so they are also skipped here to
                // keep the percentage consistent.
                if(isPreloadedAsset(urlOutput, activity))
                {
                    continue;
                }

                resultMessage = doDownloadFile(urlOutput);
            }
            // Returns the last doDownloadFile result, or null if the loop downloaded nothing.
            return resultMessage;
        }

        @Override
        protected void onCancelled()
        {
            Logger.ilog("onCancelled()", this);
            super.onCancelled();
            // Also runs after an error, because sendErrorListener cancels the task, so listenerAll
            // can get both onErrorAll and onCancelAll.
            notifyDownloadCancel();
        }

        @Override
        protected void onPostExecute(String message)
        {
            Logger.ilog("onPostExecute()", this);
            long timeEndDownload = System.currentTimeMillis();
            long timeTaken = timeEndDownload - timeStartDownload;
            // Splits the elapsed time into whole minutes and remaining seconds. For example,
            // 125500 ms gives 2 and (125500 - 120000) / 1000.0 = 5.5, logged as "2 min, 5.500000
            // sec".
            Log.d("Download", "#### time taken to download text [" + this.surahId + "] " + String.format("%d min, %f sec",
                    TimeUnit.MILLISECONDS.toMinutes(timeTaken),
                    (TimeUnit.MILLISECONDS.toMillis(timeTaken) -
                            TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(timeTaken))) / 1000.0));

            if (!isCanceled())
            {
                notifyDownloadComplete(message);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            // Runs on the main thread with the single percentage passed to publishProgress.
            notifyDownloadProgress(progress[0]);
        }


        public void setTotalContentLength(List<QuranDownloadModel> urlInput)
        {
            try
            {
                // Leaves lengthOfFile at the zero set in onPreExecute, which makes doInBackground
                // stop.
                if(isCancelled())
                {
                    return;
                }

                for(QuranDownloadModel model : urlInput)
                {
                    if(isCancelled())
                    {
                        // Zeroing the partial sum makes doInBackground treat a cancellation during
                        // sizing as nothing to download.
                        lengthOfFile = 0;
                        return;
                    }

                    if(isPreloadedAsset(model, activity))
                    {
                        continue;
                    }

                    HttpGet request = new HttpGet(model.getDownloadFrom());
                    HttpResponse resGet = Factory.getInstance().createHttpClient(activity)
                            .execute(request);
                    // Only the headers are needed here, so the connection is released unread.
                    request.abort();
                    if (resGet.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    {
                        // ClientProtocolException is an IOException, so a non-200 status lands in
                        // the IOException handler below.
                        throw new ClientProtocolException();
                    }

                    // An unknown length, which HttpEntity reports as -1, or an empty body is
                    // turned into a ConnectException and reported as a connection error.
                    long contentLength = (int) resGet.getEntity().getContentLength();
                    if(contentLength <= 0)
                    {
                        throw new ConnectException();
                    }

                    // Stored so doDownloadFile can check that the second request returns the same
                    // size.
                    model.setAssetSize(contentLength);

                    lengthOfFile+=contentLength;
                }
            }
            catch (MalformedURLException e)
            {
                // ConnectException, SocketTimeoutException and FileNotFoundException are all
                // IOExceptions, so they must be caught before the general IOException handler or
                // that handler would take them.
                Logger.elog(e.getMessage(), DownloadFile.class);
                sendErrorConnectionListener();

            }
            catch (ConnectException e)
            {
                Logger.elog(e.getMessage(), DownloadFile.class);
                sendErrorConnectionListener();

            }
            catch (SocketTimeoutException e)
            {
                sendErrorConnectionListener();
            }
            catch (FileNotFoundException e)
            {
                String message = activity.getString(R.string.download_error_server);
                if (CommonUtility.isExternalSpaceFull(activity))
                {
                    message = activity.getString(R.string.quran_download_error_write_file);
                }
                sendErrorListener(message);
            }
            catch (IOException e)
            {
                // When external storage is full, a write error is shown, except that without an
                // internet connection the connection message is kept.
                String message = activity.getString(R.string.download_error_connection);

                if (CommonUtility.isExternalSpaceFull(activity))
                {
                    message = activity.getString(R.string.quran_download_error_write_file);
                    if(!CommonUtility.checkInternetConnection(activity))
                    {
                        message = activity.getString(R.string.download_error_connection);
                    }
                }
                sendErrorListener(message);
            }
        }

        /**
         * Fetches the model's URL again, streams the body into the file returned by
         * CommonUtility.replaceFile in 4096-byte chunks, and adds each chunk to both the task-wide
         * total and the model's downloaded count. It returns RESULT_COMPLETED even when the loop
         * ends early because of cancellation.
         */
        public String doDownloadFile(QuranDownloadModel urlOutput)
        {
            Log.d("", urlOutput.description());

            InputStream is = null;
            BufferedOutputStream os = null;

            try
            {
                HttpGet request = new HttpGet(urlOutput.getDownloadFrom());
                HttpResponse resGet = Factory.getInstance().createHttpClient(activity)
                        .execute(request);
                if (resGet.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                {
                    request.abort();
                    throw new ClientProtocolException();
                }

                HttpEntity entity = resGet.getEntity();
                long contentLength = (int) entity.getContentLength();
                // the size must match the one found while computing the total length
                if(contentLength != urlOutput.getAssetSize())
                {
                    request.abort();
                    throw new ConnectException();
                }

                is = entity.getContent();
                is = new BufferedInputStream(is);

                // Opened only after the status and size checks pass, so a rejected response never
                // touches the target file.
                os = new BufferedOutputStream(CommonUtility.replaceFile(urlOutput.getDownloadTo()));

                byte data[] = new byte[4096];
                int count;
                Log.d(TAG, "Downloading file");
                // read returns -1 at end of stream. A cancellation stops the loop between chunks,
                // and the data written so far is still flushed.
                while ((count = is.read(data)) >= 0 && !isCancelled())
                {
                    total += count;
                    os.write(data, 0, count);
                    // Percent over all files, not just this one. For example, with lengthOfFile
                    // 200000 and total 50000 this publishes 25.
                    publishProgress((int) ((total * 100) / lengthOfFile));
                    urlOutput.setAssetSizeDownloaded(urlOutput.getAssetSizeDownloaded() + count);
                }
                os.flush();
            }
            catch (MalformedURLException e)
            {
                Logger.elog(e.getMessage(), DownloadFile.class);
                sendErrorConnectionListener();

            }
            catch (ConnectException e)
            {
                Logger.elog(e.getMessage(), DownloadFile.class);
                sendErrorConnectionListener();

            }
            catch (SocketTimeoutException e)
            {
                Logger.elog(e.getMessage(), DownloadFile.class);
                sendErrorConnectionListener();
            }
            catch (FileNotFoundException e)
            {
                Logger.elog(e.getMessage(), DownloadFile.class);
                String message = activity.getString(R.string.download_error_server);
                if (CommonUtility.isExternalSpaceFull(activity))
                    message = activity.getString(R.string.quran_download_error_write_file);
                sendErrorListener(message);
            }
            catch (IOException e)
            {
                Logger.elog(e.getMessage(), DownloadFile.class);
                String message = activity.getString(R.string.download_error_connection);

                if (CommonUtility.isExternalSpaceFull(activity))
                    message = activity.getString(R.string.quran_download_error_write_file);
                sendErrorListener(message);
            }
            finally
            {
                // Runs on success and on every error, closing whichever streams were opened.
                CommonUtility.close(is);
                CommonUtility.close(os);
            }
            // errors are reported through the listener and cancel the task
            return RESULT_COMPLETED;
        }
    }


    /**
     * A positive computePreloadSize marks a model as not needing a download. The same test drives
     * sizing, downloading and isReallyNeed2Download.
     */
    private static boolean isPreloadedAsset(QuranDownloadModel model, Context activity)
    {
        return 0 < model.computePreloadSize(activity);
    }

    /**
     * Called on the first error. It clears the caller's list, so the listener and the caller both
     * see it empty afterwards.
     */
    private static void abortEverything(List<QuranDownloadModel> urlInput)
    {
        for (QuranDownloadModel model : urlInput)
        {
            QuranDownloadModel.abortContents(model.getDownloadTo());
        }
        urlInput.clear();
    }

    /**
     * True as soon as one model is not preloaded; false for an empty list.
     */
    private boolean isReallyNeed2Download()
    {
        boolean result = false;
        for(QuranDownloadModel model : urlInput)
        {
            if(!isPreloadedAsset(model, activity))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Passes the same list object that was given to the constructor, so models carry the sizes set
     * during the download.
     */
    private void notifyDownloadComplete(String result)
    {
        if(listener != null)
        {
            listener.onFinishDownload(result, surahId, urlInput);
        }
        else if(listenerAll != null)
        {
            listenerAll.onFinishDownloadAll(result, surahId, urlInput);
        }
    }

    private void notifyDownloadStart()
    {
        if(listener != null)
        {
            listener.onStartDownload(surahId);
        }
        else if(listenerAll != null)
        {
            listenerAll.onStartDownloadAll(surahId);
        }
    }

    private void notifyDownloadProgress(int progress)
    {
        if(listener != null)
        {
            listener.onProgressDownload(progress);
        }
        else if(listenerAll != null)
        {
            listenerAll.onProgressDownloadAll(progress);
        }
    }

    /**
     * DownloadFileListener has no cancel callback, so only listenerAll is told.
     */
    private void notifyDownloadCancel()
    {
        if(listenerAll != null)
        {
            listenerAll.onCancelAll();
        }
    }

    /**
     * The list is emptied before the listener runs, so it sees the list already cleared.
     */
    private void notifyDownloadError(String message)
    {
        abortEverything(urlInput);
        if(listener != null)
        {
            listener.onError(message);
        }
        else if(listenerAll != null)
        {
            listenerAll.onErrorAll(message);
        }
    }

    /**
     * Callback set used by the third constructor. Unlike DownloadFileListener it also receives
     * onCancelAll, and it gets a 100 percent progress call when nothing needs downloading.
     */
    public interface DownloadFileAllListener
    {
        void onStartDownloadAll(int surahId);
        void onProgressDownloadAll(int percent);
        void onErrorAll(String message);
        void onFinishDownloadAll(String message, int surahId, List<QuranDownloadModel> urlOutput);
        void onCancelAll();
    }

    /**
     * Callback set used by the second constructor. It has no cancel callback and takes precedence
     * over listenerAll if both fields are set.
     */
    public interface DownloadFileListener
    {
        void onStartDownload(int surahId);
        void onProgressDownload(int percent);
        void onError(String message);
        void onFinishDownload(String message, int surahId, List<QuranDownloadModel> urlOutput);
    }
}
