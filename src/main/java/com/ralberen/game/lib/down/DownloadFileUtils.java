/*
 * Downloads one URL into a local file by splitting it into byte ranges and fetching them in
 * parallel threads. downloadFile first sends a HEAD request to learn the length, sizes the file to
 * match, then starts one thread per range. Each thread runs downloadRange, which writes its slice
 * at its own offset and adds to the shared totalReadSize counter. Another thread can poll fileSize
 * and totalReadSize for progress. An error from any range is stored in failure and rethrown once
 * every thread has joined.
 */
package com.ralberen.game.lib.down;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fetches a file into filePath/fileName in threadCount byte ranges at once.
 */
public class DownloadFileUtils
{
	private final String url;
	private final String filePath;
	private final String fileName;
	private final int threadCount;
	private final DownloadFileCallback callback;
	/**
	 * Stays 0 until the HEAD reply gives a positive length; volatile so a progress reader on
	 * another thread sees the value.
	 */
	private volatile long fileSize;
	/**
	 * Shared by all range threads; atomic so that concurrent adds are not lost.
	 */
	private final AtomicLong totalReadSize = new AtomicLong();
	/**
	 * Set by any range thread that throws; volatile so the thread waiting in join sees it.
	 */
	private volatile Exception failure;

	public DownloadFileUtils(String url, String filePath, String fileName, int threadCount, DownloadFileCallback callback)
	{
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
		this.threadCount = threadCount;
		this.callback = callback;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public long getTotalReadSize()
	{
		return totalReadSize.get();
	}

	/** Blocks until every range is in; then reports the size, or the first error. */
	public void downloadFile()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("HEAD");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			// This is -1 when the server sends no Content-Length, and the check below rejects it.
			long size = connection.getContentLengthLong();
			connection.disconnect();
			if (size <= 0)
			{
				throw new Exception("unknown file size");
			}
			File dir = new File(filePath);
			dir.mkdirs();
			final File file = new File(dir, fileName);
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Sizing the file up front lets each thread seek to its own slice and write it
			// independently.
			raf.setLength(size);
			raf.close();
			fileSize = size;

			// Example: size 1000 with threadCount 3 gives blockSize 333 and the ranges 0-332,
			// 333-665 and 666-999, because the last range takes the remainder. A threadCount of 0
			// throws ArithmeticException here, which is reported through downloadError.
			long blockSize = size / threadCount;
			Thread[] threads = new Thread[threadCount];
			for (int i = 0; i < threadCount; i++)
			{
				final long start = i * blockSize;
				final long end = (i == threadCount - 1) ? size - 1 : start + blockSize - 1;
				threads[i] = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							downloadRange(file, start, end);
						} catch (Exception e)
						{
							failure = e;
						}
					}
				});
				threads[i].start();
			}
			for (Thread thread : threads)
			{
				// Waits for every range, so success is reported only after all writes end; an
				// interrupt throws InterruptedException, which is handled like any failure.
				thread.join();
			}
			if (failure != null)
			{
				throw failure;
			}
			callback.downloadSuccess(Long.valueOf(size));
		} catch (Exception e)
		{
			e.printStackTrace();
			callback.downloadError(e, "download failed: " + e.getMessage());
		}
	}

	private void downloadRange(File file, long start, long end) throws Exception
	{
		// end falls below start when size is smaller than threadCount: with size 2 and 3 threads,
		// blockSize is 0, the first two ranges are 0 to -1 and skipped, and the last fetches 0-1.
		if (end < start)
		{
			return;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
		// A server that ignores Range answers 200 with the whole file; requiring 206 stops that
		// body from being written at this slice's offset.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
		{
			throw new Exception("range not served: HTTP " + connection.getResponseCode());
		}
		InputStream in = connection.getInputStream();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(start);
		byte[] buffer = new byte[8192];
		int read;
		// Bytes are written from start onward in arrival order, and each chunk's count is added to
		// the progress total as soon as it is written.
		while ((read = in.read(buffer)) != -1)
		{
			raf.write(buffer, 0, read);
			totalReadSize.addAndGet(read);
		}
		raf.close();
		in.close();
		connection.disconnect();
	}
}
