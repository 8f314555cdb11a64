/*
 * Downloads the body of an HTTP URL into a byte array and hands it back to the caller
 * synchronously. GetDataFromURL wraps the download in a Callable, runs it on a new single-thread
 * executor and blocks on its Future. The network work therefore runs on another thread while the
 * caller still waits for the result. Every failure gives null: a non-HTTP connection, a status
 * other than 200, a read error, or a body shorter than its declared length.
 */
package com.solsatra.GLSocialLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PlatformAndroid
{
	// native methods list
	public native static void nativeInit();

	/**
	 * Returns null instead of throwing, so callers must check the result before use.
	 */
	public static byte[] GetDataFromURL(final String url)
	{
	    Callable<byte[]> task = new Callable<byte[]>()
	    {
			public byte[] call()
			{
				try
				{
					ConsoleAndroidGLSocialLib.Log_Debug("PlatformAndroid: Downloading data from url: " + url);
			
					URLConnection connection = new URL(url).openConnection();
					// A URL with a non-HTTP scheme opens some other URLConnection type and is
					// rejected here.
					if (! (connection instanceof HttpURLConnection))
					{
						ConsoleAndroidGLSocialLib.Log_Major_Error("PlatformAndroid: Unable to open connection");
						return null;
					}
					
					InputStream input = null;
					int imageSize = -1;
					
					try
					{
						HttpURLConnection httpConnection = (HttpURLConnection) connection;
						httpConnection.setAllowUserInteraction(false);
						httpConnection.setInstanceFollowRedirects(true);
						httpConnection.setRequestMethod("GET");
						httpConnection.connect();
	
						int response = httpConnection.getResponseCode();
						// Redirects are followed first, so this checks the final target's status.
						// Any code but 200, for example 204 or 304, is thrown into the catch below
						// and becomes null.
						if (response != HttpURLConnection.HTTP_OK)
						{
							ConsoleAndroidGLSocialLib.Log_Debug("PlatformAndroidL: response code diff than ok: " + response);
							throw new Exception();
						}
						
						input = httpConnection.getInputStream();
						// getContentLength gives -1 when the server sends no Content-Length
						// header, which selects the growing-buffer branch below.
						imageSize = httpConnection.getContentLength();
					}
					catch (final Exception e1)
					{
						ConsoleAndroidGLSocialLib.Log_Major_Error("PlatformAndroid: Unable to get input stream from URL. Exception: " + e1.toString());
						return null;
					}
					
					if (imageSize < 0)
					{
						// With an unknown length, the body is copied in 4096-byte chunks until
						// read returns -1 at end of stream.
						final byte[] buffer = new byte[4096];
						int readCount = 0;
						final ByteArrayOutputStream output = new ByteArrayOutputStream();
						
						while ((readCount = input.read(buffer)) > 0)
						{
							output.write(buffer, 0, readCount);
						}
						input.close();
						
						return output.toByteArray();
					}
					else
					{
						int readBytes = 0;
						int readCount = 0;
						final byte image[] = new byte[imageSize];
			
						// Each read asks only for the bytes still missing. With a length of 10000
						// and a first read of 4096, the next call asks for 5904. A declared length
						// of 0 reads nothing and returns an empty array, not null.
						while ((readCount = input.read(image, readBytes, imageSize - readBytes)) > 0)
						{
							readBytes += readCount;
							if (readBytes < imageSize)
							{
								continue;
							}
							else
							{
								break;
							}
						}
						input.close();
						
						// A stream that ends before the declared length gives no data.
						return readBytes < imageSize ? null : image;
					}							
				} catch (final Exception e) {
					ConsoleAndroidGLSocialLib.Log_Major_Error("PlatformAndroid: Unable to read data from URL. Exception: " + e.toString());
				}
				
				return null;
			}
	    };
	    
		byte[] ret = null;
	    ExecutorService executor = null;
		try
		{
			executor = Executors.newSingleThreadExecutor();
			Future<byte[]> future = executor.submit(task);
			// Blocks until the task finishes. The task catches its own exceptions, so the catch
			// below mostly sees an interrupted wait.
			ret = future.get();
			// Each call makes its own executor, so shutting it down lets that one worker thread
			// exit.
			executor.shutdown();
		}
		catch (Exception e)
		{
			if (executor != null)
				executor.shutdown();
			return null;
		}
		
		return ret;
	}
};
