/*
 * Static helpers for blocking HTTP GET with Apache HttpClient. getStringWith returns only the
 * first line of the reply body. getFileWith streams the body into a file in 5 KB chunks and
 * reports progress to a handler. Every request URL is logged first because kDumpRequest is true.
 * The static mThreadStop flag, shared by all callers, stops a download between chunks and makes
 * getFileWith return false.
 */
package com.drarorix;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpEngine {
	
	private static final String ANDROID_TAG = "HttpEngine";
	private static final boolean kDumpRequest = true;
	public static boolean mThreadStop = false;
	
	/**
	 * Returns null when the request or the read fails. Each call creates its own client and shuts
	 * down its connection manager afterwards, whether or not the request succeeded.
	 */
	public static String getStringWith(String request) {
		if (kDumpRequest) {
			dumpRequestString(request);
		}
		HttpClient httpClient = new DefaultHttpClient();//新建一个Httpclient实例  
		HttpGet httpGet = new HttpGet(request);//新建一个get请求的实例  
		String strResult = null;
 		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);//通过客户端的execute（）方法执行get请求 
			HttpEntity httpEntity = httpResponse.getEntity();//得到响应对象中的响应实体对象  
			InputStream is = httpEntity.getContent();//通过实体对象调用getContent（）返回一个输入流  
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(isr);
			strResult = bufferedReader.readLine();
			bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(ANDROID_TAG, e.toString());
		}
		httpClient.getConnectionManager().shutdown();
		
		return strResult;
	}
	
	/**
	 * Returns true only when the whole body was written and mThreadStop stayed false. The file is
	 * created or truncated before the request, so a failed download can leave it empty or partial.
	 */
	public static boolean getFileWith(String request, File file, VersionCheckThread.VersionCheckUpdateHandler handle) {
		if (kDumpRequest) {
			dumpRequestString(request);
		}
		OutputStream outputStream;
		try {
			outputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(request);
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
		} catch (Exception e) {
			try {
				outputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}
		HttpEntity entity = response.getEntity();
		// getContentLength is -1 when the server sends no length, and that -1 is passed to
		// downloadProgress as it is.
		long length = entity.getContentLength();
		Log.i(ANDROID_TAG,"File length" + length);
		InputStream inputStream;
		try {
			inputStream = entity.getContent();
		} catch (Exception e) {
			try {
				outputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}
		byte b[] = new byte[5 * 1024];
		int j = 0;
		int count = 0;
		try {
			// Each read fills at most 5120 bytes, and mThreadStop is checked before each write. A
			// 12 KB body read in full chunks reports counts 5120, 10240 and 12288.
			while ((j = inputStream.read(b)) != -1 && !mThreadStop) {
				outputStream.write(b, 0, j);
				count += j;
				if (handle != null) {
					handle.downloadProgress(count, length);
				}
				Log.i(ANDROID_TAG, "download " + count);
				// Pauses 2 ms after each chunk, which slows large downloads.
				Thread.sleep(2);
			}
		} catch (Exception e) {
			try {
				inputStream.close();
				outputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}
		
		try {
			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	
		Log.i(ANDROID_TAG, String.format("Downloaded to %s.", file.getAbsolutePath()));
		Log.i(ANDROID_TAG, String.format("Size: %d.", file.length()));
		// A stop set during the loop gives false here even though both streams closed normally and
		// the partial file stays on disk.
		return !mThreadStop;
	}
	
	private static void dumpRequestString(String uri) {
		Log.i(ANDROID_TAG, String.format("Http Req: %s", uri));
	}
}
