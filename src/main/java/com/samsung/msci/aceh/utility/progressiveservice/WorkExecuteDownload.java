/*
 * Streams the body of an HTTP GET into the file named by downloadTo and reports progress as a
 * share of the response's content length. workInBackground gets a request from createHTTPGet and a
 * reply from getHTTPResponse. Only a 200 reply with a positive length yields a stream, and that
 * lookup also sets contentLength, which the copy loop reads. Each chunk is written only while the
 * item's done type is still a resume type, and the failure type depends on how far the work got.
 * abortWork deletes the download target.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.DoneType;

/**
 * WorkExecuteDownload downloads the content of a work item over HTTP into a local file.
 * 
 */
abstract public class WorkExecuteDownload extends WorkExecutor
{
	protected long contentLength;
	private WeakReference<byte[]> buffer;

	protected WorkExecuteDownload(final int processId)
	{
		super(processId);
	}

	protected abstract HttpGet createHTTPGet(WorkItem item);

	protected abstract HttpResponse getHTTPResponse(final HttpGet request, final Context context);

	protected abstract File downloadTo(final WorkItem item);

	@Override
	final protected WorkItem abortWork(final WorkItem item)
	{
		WorkUtility.deleteAll(downloadTo(item), true);
		return item;
	}

	@Override
	protected final DoneType workInBackground(final WorkItem item)
	{
		// This stays the result if no stream is obtained, for example on a non-200 reply or an
		// empty body.
		DoneType doneType = DoneType.WORK_TYPE_BAD_SERVER;
		HttpGet request = null;
		InputStream input = null;
		OutputStream output = null;
		// a non-zero value on an I/O failure marks it as a storage failure
		int bytes = 0;
		try
		{
			long total = 0;
			request = createHTTPGet(item);
			if (request != null)
			{
				input = getInputStream(request, item.getContext());

			} else
			{
				input = getInputStream(item, item.getContext());
			}
			if (input != null && 0 != contentLength)
			{
				// Once a stream exists, any failure not otherwise classified is reported as a
				// network failure.
				doneType = DoneType.WORK_TYPE_BAD_NETWORK;

				input = new BufferedInputStream(input);
				// bytes is 1 while the target file is opened and is reset before reading, so an
				// IOException from the file side becomes BAD_STORAGE and one from a read becomes
				// BAD_NETWORK.
				bytes = 1;
				output = new BufferedOutputStream(WorkUtility.replaceFile(downloadTo(item)));
				byte[] buffer = getBuffer();
				bytes = 0;
				while (0 <= (bytes = input.read(buffer)))
				{
					if ((doneType = item.getDoneType()).isResumeType())
					{
						output.write(buffer, 0, bytes);
						total += bytes;
						// A negative contentLength skips progress updates. The 0.999 factor keeps
						// progress below 1, so 500 of 1000 bytes gives 0.4995; the value 1.0 comes
						// from the completion report.
						if (0 < contentLength)
						{
							workUpdateProgress(total * 0.999 / contentLength);
						}
						bytes = 0;
					} else
					{
						// The non-resume type is returned at once, and finally still releases the
						// request and both streams, which leaves the partial file in place.
						return doneType;
					}
				}
				// A failure during the flush counts as a storage failure.
				bytes = 1;
				output.flush();
				// The base class returns WORK_TYPE_DONE_STAGE after a full copy.
				doneType = super.workInBackground(item);
			}
		} catch (final IOException exception)
		{
			doneType = 0 < bytes ? DoneType.WORK_TYPE_BAD_STORAGE : DoneType.WORK_TYPE_BAD_NETWORK;
		} finally
		{
			WorkUtility.abort(request);
			WorkUtility.close(input);
			WorkUtility.close(output);
		}
		return doneType;
	}

	/**
	 * This hook is used when createHTTPGet returned null. By default it calls createHTTPGet again,
	 * so a subclass overrides it to supply the stream another way.
	 */
	protected InputStream getInputStream(final WorkItem item, final Context context) throws IOException
	{
		return getInputStream(createHTTPGet(item), context);
	}

	private InputStream getInputStream(final HttpGet request, final Context context) throws IOException
	{
		InputStream stream = null;
		// contentLength is reset first so that a rejected reply leaves 0, which workInBackground
		// treats as no content.
		contentLength = 0;

		final HttpResponse response = getHTTPResponse(request, context);
		if (response != null && HttpURLConnection.HTTP_OK == response.getStatusLine().getStatusCode())
		{
			final HttpEntity entity = response.getEntity();
			// An unknown (-1) or zero length is rejected, and then no stream is returned.
			if (entity != null && 0 < (contentLength = entity.getContentLength()))
			{
				stream = entity.getContent();
			}
		}
		return stream;
	}

	/**
	 * One 4 KiB buffer is reused while it is still reachable. It is held weakly so it can be
	 * reclaimed between downloads.
	 */
	private byte[] getBuffer()
	{
		byte[] buffer = null;
		final WeakReference<byte[]> reference = this.buffer;
		if (reference == null || (buffer = reference.get()) == null)
		{
			this.buffer = new WeakReference<byte[]>(buffer = new byte[1024 * 4]);
		}
		return buffer;
	}
}
