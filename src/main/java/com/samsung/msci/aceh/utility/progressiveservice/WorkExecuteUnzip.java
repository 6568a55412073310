/*
 * Extracts every file entry of the archive from openZipFile into the directory from unzipTo, then
 * deletes the source archive through cleanupSource on every outcome. Before extracting, abortWork
 * clears assetPath so leftovers from an earlier run are removed. Entries are then written one by
 * one, and each path is checked to stay inside the target. Progress is weighted by uncompressed
 * size, and the copy stops as soon as the item's done type is no longer a resume type. A
 * ZipException maps to BAD_PASSWORD and an IOException to BAD_STORAGE or BAD_CONTENT.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler.DoneType;

/**
 * WorkExecuteUnzip extracts the entries of a zip file, reporting progress by uncompressed size.
 * 
 */
abstract public class WorkExecuteUnzip extends WorkExecutor
{
	public static final int BUFF_SIZE = 1024 * 4;
	private WeakReference<byte[]> buffer;

	protected WorkExecuteUnzip(final int processId)
	{
		super(processId);
	}

	protected abstract File unzipFrom(final WorkItem item);

	protected abstract File unzipTo(final WorkItem item);

	protected void cleanupSource(final WorkItem item)
	{
		WorkUtility.deleteAll(unzipFrom(item), true);
	}

	abstract protected File assetPath(final WorkItem item);

	abstract protected ZipFile openZipFile(final WorkItem item);

	@Override
	protected WorkItem abortWork(final WorkItem item)
	{
		File toUnzip = assetPath(item);
		WorkUtility.deleteAll(toUnzip, true);
		return item;
	}

	@Override
	protected final DoneType workInBackground(final WorkItem item)
	{
		DoneType doneType;
		final File target = unzipTo(item);
		// This is the result if openZipFile returns null or the archive gives no header list.
		doneType = DoneType.WORK_TYPE_BAD_CONTENT;

		BufferedOutputStream output = null;
		String stage = null;
		ZipInputStream zipInputStream = null;
		try
		{
			// a non-zero value on an I/O failure marks it as a storage failure
			int bytes = 0;
			double completed = 0;
			ZipFile zipFile = openZipFile(item);
			// The loop body runs once, or not at all when zipFile is null.
			for (int loop = 1; 0 < loop-- && null != zipFile;)
			{
				try
				{
					final List<?> fileHeaders = zipFile.getFileHeaders();
					if (fileHeaders != null)
					{
						abortWork(item);
						final ArrayList<WeightedFileHeader> fileHeaderWeights = new ArrayList<WeightedFileHeader>();
						// Directory and null headers are left out of both the list and the total.
						double total = parseContentWeight(fileHeaders, fileHeaderWeights);

						FileHeader fileHeader;
						for (final WeightedFileHeader weight : fileHeaderWeights)
						{
							fileHeader = weight.fileHeader;
							// An entry's weight is counted before it is extracted, so with entries
							// of 300 and 700 bytes the reports are 0.2997 and then 0.999.
							workUpdateProgress(0.999 * (completed += weight.weight) / total);
							// This label is logged if a ZipException escapes.
							stage = "zipFile.getFileHeaders";
							bytes = 0;
							zipInputStream = zipFile.getInputStream(fileHeader);
							// The previous entry's file is closed before the reference is
							// replaced, and a failure to close it is ignored.
							if (null != output)
							{
								try
								{
									output.close();
								} catch (IOException exception)
								{
									// the previous entry is already flushed
								}
							}
							// bytes is still 0 here, so an entry name that escapes the target
							// yields BAD_CONTENT.
							final File entry = entryFile(target, fileHeader.getFileName());
							// bytes is 1 around file creation and is reset before reading, so
							// file-side IOExceptions become BAD_STORAGE and read-side ones become
							// BAD_CONTENT.
							bytes = 1;
							output = new BufferedOutputStream(WorkUtility.replaceFile(entry));

							final byte[] buffer = getBuffer();
							bytes = 0;
							while (0 <= (bytes = zipInputStream.read(buffer)))
							{
								if ((doneType = item.getDoneType()).isResumeType())
								{
									dataByteWrite(bytes, output, buffer);
									bytes = 0;
								} else
								{
									return doneType;
								}
							}
							// After end of stream bytes is -1, so a failure while closing the
							// entry counts as BAD_CONTENT.
							zipInputStream.close(false);
							bytes = 1;
							dataByteFlush(output);
						}
						// The base class returns WORK_TYPE_DONE_STAGE once every entry is written.
						doneType = super.workInBackground(item);
					}
				} catch (IOException exception)
				{
					// This returns from inside the outer try, so finally still closes the streams
					// and deletes the source.
					return 0 < bytes ? DoneType.WORK_TYPE_BAD_STORAGE : DoneType.WORK_TYPE_BAD_CONTENT;
				}
			}

		} catch (final ZipException exception)
		{
			Log.d("yudo.e", stage, exception);
			// Any ZipException, whichever step raised it, is reported as BAD_PASSWORD.
			doneType = DoneType.WORK_TYPE_BAD_PASSWORD;

		} finally
		{
			WorkUtility.close(output);
			WorkUtility.close(zipInputStream);
			cleanupSource(item);
		}
		return doneType;
	}

	/**
	 * Joins name onto target and compares canonical paths. The trailing separator stops a sibling
	 * such as /data/out2 from passing as part of /data/out, and a name like ../x is rejected.
	 */
	private static File entryFile(final File target, final String name) throws IOException
	{
		final File file = new File(target + "/" + name);
		final String base = target.getCanonicalPath();
		final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix))
		{
			throw new IOException("zip entry outside target directory: " + name);
		}
		return file;
	}

	/**
	 * Fills fileHeaderWeights in archive order and returns the summed weight. Each non-null header
	 * is cast to FileHeader.
	 */
	private static long parseContentWeight(final List<?> fileHeaders, final ArrayList<WeightedFileHeader> fileHeaderWeights)
	{
		long total = 0;
		for (final Object header : fileHeaders)
		{
			FileHeader fileHeader;
			if (header != null && !(fileHeader = (FileHeader) header).isDirectory())
			{
				final WeightedFileHeader weight = new WeightedFileHeader(fileHeader);
				fileHeaderWeights.add(weight);
				total += weight.weight;
			}
		}
		return total;
	}

	/**
	 * These hooks can be overridden by a subclass to change how each entry's chunks are written
	 * and flushed.
	 */
	protected void dataByteFlush(final BufferedOutputStream output) throws IOException
	{
		output.flush();
	}

	protected void dataByteWrite(final int bytes, final BufferedOutputStream output, final byte[] buffer) throws IOException
	{
		output.write(buffer, 0, bytes);
	}

	/**
	 * One BUFF_SIZE buffer is held weakly and is recreated only after it has been reclaimed.
	 */
	protected byte[] getBuffer()
	{
		byte[] buffer = null;
		final WeakReference<byte[]> reference = this.buffer;
		if (reference == null || (buffer = reference.get()) == null)
		{
			this.buffer = new WeakReference<byte[]>(buffer = new byte[BUFF_SIZE]);
		}
		return buffer;
	}

	static class WeightedFileHeader
	{
		final FileHeader fileHeader;
		final double weight;

		public WeightedFileHeader(final FileHeader fileHeader)
		{
			this.fileHeader = fileHeader;
			// The weight is at least 1, so empty files still advance progress and the total is
			// non-zero whenever any file entry exists.
			this.weight = Math.max(1, fileHeader.getUncompressedSize());
		}
	}
}
