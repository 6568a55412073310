/*
 * Downloads a list of Quran audio files over HTTP in a background AsyncTask, skipping any item
 * whose preload size is positive, and reports start, per-file progress, completion or the first
 * error to one listener. executeAsyncTask decides up front: if no item needs fetching, it reports
 * completion at once and never starts the task. Otherwise the task downloads the items in order,
 * overwriting each target file. It stops at the first failure, which cancels the task so that only
 * the error callback fires. Each download attempt also logs a success or failure analytics event.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranDownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import app.analytics.AnalyticsLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadFileAudio {
	protected static final String TAG = DownloadFile.class.getSimpleName();

	/**
	 * 下载过程监听
	 */
	public interface DownloadFileAudioListener {

		/**
		 * 开始下载
		 */
		void onStartAudioDownload();

		/**
		 * 下载完成
		 */
		void onFinishAudioDownload(ArrayList<QuranDownloadModel> urlOutput);

		/**
		 * 下载进度
		 */
		void onProgressAudioDownload(int progress);

		/**
		 * 下载错误
		 */
		void onAudioError(String error);

	}

	/**
	 * May be null; every notify method checks for this before calling it.
	 */
	public DownloadFileAudioListener listener;

	/** 下载请求集合 */
	private ArrayList<QuranDownloadModel> urlInput;
	/**
	 * Created once in the constructor. Because an AsyncTask runs at most once, executeAsyncTask
	 * can start it only once per instance.
	 */
	private DownloadFileAsyncTask task;

	private Activity activity;

	public DownloadFileAudio(ArrayList<QuranDownloadModel> input,
			Activity activity, DownloadFileAudioListener listener) {

		this.activity = activity;
		this.listener = listener;
		this.urlInput = input;
		this.task = new DownloadFileAsyncTask(activity);
	}

	public void executeAsyncTask() {
		// An empty input list also takes this branch, so completion is reported at once with the
		// empty list.
		if (!isReallyNeed2Download()) {
			// Runs synchronously on the caller's thread, and onStartAudioDownload is never called
			// on this path.
			notifyDownloadComplete();
		} else {
			// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
			// executor lets this download run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();

		}
	}

	public void cancelAsyncTask() {
		// Interrupts the worker thread. A cancelled task skips onPostExecute, so the listener gets
		// no completion callback after this call.
		task.cancel(true);
	}

	private static boolean isPreloadedAsset(QuranDownloadModel item,
			Context context) {
		// A positive preload size marks the item as already available locally, so zero or a
		// negative size means it must be downloaded.
		return 0 < item.computePreloadSize(context);
	}

	private boolean isReallyNeed2Download() {
		for (QuranDownloadModel item : urlInput) {
			if (!isPreloadedAsset(item, activity))
				return true;
		}
		return false;
	}

	private void notifyDownloadComplete() {
		if (listener != null)
			listener.onFinishAudioDownload(urlInput);
	}

	private void notifyDownloadStart() {
		if (listener != null)
			listener.onStartAudioDownload();
	}

	private void notifyDownloadProgress(Integer... values) {
		if (listener != null) {
			listener.onProgressAudioDownload(values[0]);
		}
	}

	private void notifyDownloadError(String error) {
		if (listener != null) {
			listener.onAudioError(error);
		}
	}

	/**
	 * 下载任务
	 * 
	 */
	private class DownloadFileAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Bytes written so far for the current file. It is reset for each file, so progress
		 * restarts at 0 for every item.
		 */
		private long total = 0;
		private int lengthOfFile = 0;
		private Activity activity;

		public DownloadFileAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			Logger.ilog("onPreExecute()", this);
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground starts.
			notifyDownloadStart();
		}

		@Override
		protected String doInBackground(String... arg0) {
			Logger.ilog("doInBackground()", this);
			String isReportable = null;
			for (QuranDownloadModel url : urlInput) {
				if (isCancelled()) {
					Log.d("DownloadFile", "isCancelled");
					break;
				}
				// Preloaded items are skipped without touching isReportable, so if every item is
				// preloaded the method returns null and still reports completion.
				if (!DownloadFileAudio.isPreloadedAsset(url, activity)) {
					isReportable = doDownloadFile(url);// 这里用覆盖的方式下载并处理文件
					// A null result means this file failed; by then sendErrorListener has already
					// cancelled the task.
					if (isReportable == null)
						break;// 如果其中一个下载失败了则退出下载,不再继续下一个下载
				}
			}
			return isReportable;// return null:表示下载失败 return true:表示下载OK
		}

		/**
		 * Called from doDownloadFile on the worker thread, so onAudioError runs there, not on the
		 * UI thread. The isCancelled guard reports at most one error and none after a user cancel.
		 */
		private void sendErrorListener(String error) {
			if (!isCancelled()) {
				// Cancelling keeps onPostExecute from firing, so completion is not reported after
				// an error.
				cancel(true);
				notifyDownloadError(error);
			}
		}

		@Override
		protected void onPostExecute(String param) {
			Logger.ilog("onPostExecute()", this);
			super.onPostExecute(param);
			// Reached only when no error cancelled the task. The String result is ignored, so a
			// null result here still means completion.
			if (!isCancelled())
				notifyDownloadComplete();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			notifyDownloadProgress(values);
		}

		/**
		 * 下载当个文件
		 */
		public String doDownloadFile(QuranDownloadModel dfp) {
			String isReportable = null;
			InputStream inputStream = null;
			BufferedOutputStream bufferedOutputStream = null;

			try {

				HttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 180000;
				// 180000 ms is three minutes, both for connecting and for each socket read.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 180000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient client = Factory.getInstance().createHttpClient(
						activity, httpParameters);

				HttpResponse responseGetData = client.execute(new HttpGet(dfp
						.getDownloadFrom()));
				StatusLine responseStatus = responseGetData.getStatusLine();
				int statusCode = responseStatus.getStatusCode();

				// Check for status OK
				if (statusCode != HttpStatus.SC_OK) {
					// ClientProtocolException is an IOException, so a non-200 status ends in the
					// IOException branch below.
					throw new ClientProtocolException();
				}

				HttpEntity entityAudio = responseGetData.getEntity();
				// getContentLength returns -1 when the length is unknown; that case and a zero
				// length are both rejected next.
				lengthOfFile = (int) entityAudio.getContentLength();

				// Get content length of file to download from header and check
				// for success
				if (lengthOfFile <= 0) {
					// Lands in the ConnectException branch, which maps it to the connection error
					// message.
					throw new ConnectException();
				}
				inputStream = entityAudio.getContent();
				inputStream = new BufferedInputStream(inputStream);

				// Opens the target for overwriting, so a retry replaces any partial file left by
				// an earlier attempt.
				FileOutputStream fileOutputStream = CommonUtility
						.replaceFile(dfp.getDownloadTo());// 这里用覆盖的方式下载
				bufferedOutputStream = new BufferedOutputStream(
						fileOutputStream);

				byte data[] = new byte[4096];
				total = 0;
				int count;
				while ((count = inputStream.read(data)) >= 0) {
					// Stop writing as soon as the task has been cancelled
					if (isCancelled()) {
						// On cancel the loop exits early, yet the partial file is flushed and the
						// method still returns "true"; the outer loop then stops on its own
						// isCancelled check.
						break;
					} else {
						total += count;
						bufferedOutputStream.write(data, 0, count);
						// Per-file percentage. For a 200000-byte file, after 100000 bytes this
						// gives 100000*100/200000 = 50. total is a long, so the multiplication
						// does not overflow int.
						publishProgress((int) ((total * 100) / lengthOfFile));
					}
				}

				bufferedOutputStream.flush();

				// send true as parameter to onPostExecute to show that the file
				// has been
				// downloaded successfully

				int prtId = urlInput.get(0).getSuraID();
				// The sura id always comes from the first request in the list, whichever file was
				// just downloaded.
				QuranModel quran = CommonUtility.getSurahName(prtId, activity);
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("SURAH_ID", String.valueOf(prtId));
				parameters.put("SURAH", quran.getSurahName());
				parameters.put("DOWNLOAD_RESULT", "SUCCEED");
				AnalyticsLogger.logEventWithParameters("QURAN_DOWNLOAD_SOUND",
						activity.getApplicationContext(), parameters);
				// Returning here leaves isReportable null, so the finally block only closes the
				// streams.
				return "true";

			} catch (MalformedURLException e) {
				reportError(e);
				isReportable = activity
						.getString(R.string.download_error_connection);

			} catch (ConnectException e) {
				reportError(e);
				isReportable = activity
						.getString(R.string.download_error_connection);
			} catch (FileNotFoundException e) {
				reportError(e);
				// Had to catch file not found exception before IOException
				// since FileNotFoundException is subclass of IOException

				isReportable = activity.getString(R.string.download_error_server);
				// The same exception type can come from a full disk, so the write-file message
				// replaces the server message when external storage is full.
				if (CommonUtility.isExternalSpaceFull(activity)) {
					isReportable = activity.getString(R.string.quran_audio_download_error_write_file);
				}

			} catch (SocketTimeoutException e) {
				reportError(e);
				
				isReportable = activity.getString(R.string.download_error_connection);

			} catch (IOException e) {
				reportError(e);
				isReportable = activity
						.getString(R.string.download_error_connection);
				
				if (CommonUtility.isExternalSpaceFull(activity)) {
					isReportable = activity.getString(R.string.quran_audio_download_error_write_file);
				}
				
			} finally {
				// Only the catch blocks above set a message, so the error callback fires just for
				// these handled exceptions; other exceptions propagate without it.
				if (isReportable != null)
					sendErrorListener(isReportable);
				if (bufferedOutputStream != null)
					CommonUtility.close(bufferedOutputStream);
				if (inputStream != null)
					CommonUtility.close(inputStream);
			}

			// Reached only after a handled exception, which tells doInBackground to stop.
			return null;
		}

		/**
		 * Logs a failure event carrying the exception's simple class name as the cause, for
		 * example ConnectException when the content length is missing.
		 */
		private void reportError(Exception e) {
			int prtId = urlInput.get(0).getSuraID();
			QuranModel quran = CommonUtility.getSurahName(prtId, activity);
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("SURAH_ID", String.valueOf(prtId));
			parameters.put("SURAH", quran.getSurahName());
			parameters.put("DOWNLOAD_RESULT", "FAILED");
			parameters.put("FAILURE_CAUSE", e.getClass().getSimpleName());
			AnalyticsLogger.logEventWithParameters("QURAN_DOWNLOAD_SOUND",
					activity.getApplicationContext(), parameters);
		}
	}
}
