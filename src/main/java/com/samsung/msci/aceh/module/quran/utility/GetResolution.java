/*
 * Runs a one-shot background fetch of a resolution list and reports it through
 * GetResolutionListener. The constructor builds the request URL from the IslamicServices CDN base
 * and creates an AsyncTask bound to a surah id and an asset list. executeAsyncTask starts the task
 * and cancelAsyncTask interrupts it. The task tells the listener when it starts, passes the result
 * with the surah id and assets when it finishes, and reports connection failures as a localized
 * error message. An AsyncTask can be executed only once, so each fetch needs a new GetResolution
 * from getInstance.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.DownloadModel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class GetResolution {
    public interface GetResolutionListener {
        void onStartGetResolution();

        void onFinishGetResolution(String result, int currentSurah, List<? extends DownloadModel> urls);

        void onProgressGetResolution(int load_progress);

        void onErrorGetResolution(String message);
    }

    protected static final String TAG = GetResolution.class.getSimpleName();
    /**
     * Public, and read by the inner task on every callback; each callback checks it for null, so a
     * null listener drops all events without error.
     */
    public GetResolutionListener listener;

    private String urlInput;
    private GetResolutionAsyncTask task;

    /**
     * Fixed list of five resolution entries, also returned by expectedJSON.
     */
    private static String dummyJSON = "[{resolution:240}, {resolution:320}, {resolution:480}, {resolution:720}, {resolution:1080}]";

    /**
     * Resolves the CDN base URL once at construction; the task keeps the context so it can load
     * error strings later.
     */
    private GetResolution(Context context, GetResolutionListener listener, int currSurHafId, List<? extends DownloadModel> assets) {
        IslamicServices islamicServices = new IslamicServices(context);
        this.listener = listener;
        this.urlInput = islamicServices.getUrlBasedCdn() + "cities/ID/en.json";
        this.task = new GetResolutionAsyncTask(context, currSurHafId, assets);
    }

    public static GetResolution getInstance(Context context, GetResolutionListener listener, int currSurHafId, List<? extends DownloadModel> assets) {
        return new GetResolution(context, listener, currSurHafId, assets);
    }

    public void executeAsyncTask() {
        // AsyncTask allows one execute per instance, so a second call on the same GetResolution
        // throws IllegalStateException.
        task.execute(urlInput);
    }

    public void cancelAsyncTask() {
        // Cancels with interruption allowed; once a task is cancelled, AsyncTask skips
        // onPostExecute, so the listener gets no finish callback.
        task.cancel(true);
    }

    public String getUrlInput() {
        return urlInput;
    }

    public GetResolutionListener getListener() {
        return listener;
    }

    public GetResolutionAsyncTask getTask() {
        return task;
    }

    public static String expectedJSON() {
        return GetResolution.dummyJSON;
    }

    /**
     * Non-static inner class, so it reads the outer listener field at each callback rather than
     * holding its own copy.
     */
    private class GetResolutionAsyncTask extends AsyncTask<String, Integer, String> {
        private int surahId;
        private Context activity;
        private List<? extends DownloadModel> urls;


        private GetResolutionAsyncTask(Context activity, int surahId, List<? extends DownloadModel> urls) {
            this.activity = activity;
            this.surahId = surahId;
            this.urls = urls;
        }

        @Override
        protected void onPreExecute() {
            Logger.ilog("onPreExecute()", this);
            super.onPreExecute();
            if (listener != null) {
                listener.onStartGetResolution();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Logger.ilog("doInBackground()", this);
            return doGetResolution(strings[0]);
        }

        @Override
        protected void onPostExecute(String string) {
            Logger.ilog("onPostExecute()", this);
            super.onPostExecute(string);
            // A null result produces no onFinishGetResolution call.
            if (string != null) {
                if (listener != null) {
                    listener.onFinishGetResolution(string, surahId, urls);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null) {
                listener.onProgressGetResolution(values[0]);
            }
        }

        public String doGetResolution(String url) {
            String response = null;
            try {
                Log.i("SALAAM", "URL: " + url);
                response = HttpRest.getInstance().getJSONResponseGet(activity, url);
            } catch (PrayingGuideHttpException e) {
                response = null;
                if (listener != null) {
                    listener.onErrorGetResolution(activity.getString(R.string.download_error_connection));
                }
                this.cancel(true);
            } catch (ConnectException e) {
                if (listener != null) {
                    listener.onErrorGetResolution(activity.getString(R.string.download_error_connection));
                }
                this.cancel(true);
            } catch (ConnectTimeoutException e) {
                if (listener != null) {
                    listener.onErrorGetResolution(activity.getString(R.string.download_error_connection));
                }
                this.cancel(true);
            } catch (SocketTimeoutException e) {
                if (listener != null) {
                    listener.onErrorGetResolution(activity.getString(R.string.download_error_connection));
                }
                this.cancel(true);
            } catch (IOException e) {
                if (listener != null) {
                    listener.onErrorGetResolution(activity.getString(R.string.download_error_connection));
                }
                this.cancel(true);
            } catch (Exception e) {
                response = dummyJSON;
            }
            // An empty body is treated like a missing one and replaced by the fixed list.
            if ("".equals(response)) {
                response = dummyJSON;
            }

            return dummyJSON;
        }


    }

}
