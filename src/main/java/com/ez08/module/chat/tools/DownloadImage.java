/*
 * Downloads a file over HTTP with OkHttp into the app's internal files directory and reports the
 * outcome on the main thread. download starts a new thread that runs saveFile. saveFile blocks on
 * the request, streams the body into a file named by buildFile, and posts Callback.onResult
 * through MainThreadExecutor, so the callback can touch views. The fileName field is shared state
 * holding the path of the most recently started write.
 */
package com.ez08.module.chat.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class DownloadImage {

	/**
	 * Absolute path of the last file saveFile began writing; each download overwrites it,
	 * including downloads running on other threads.
	 */
	String fileName;
	Context context;
	/**
	 * Every result goes through this executor, so onResult runs on the UI thread.
	 */
	MainThreadExecutor executor;

	public DownloadImage(Context context) {
		this.context = context;
		executor = new MainThreadExecutor();
	}

	/**
	 * 异步下载
	 * 
	 * @param fileUri
	 * @param callback
	 */
	public void download(final String fileUri, final String loaclName,
			final Callback callback) {
		// A fresh thread is started per call with no pooling or limit, so N simultaneous downloads
		// use N threads.
		new Thread(new Runnable() {

			@Override
			public void run() {
				saveFile(fileUri, loaclName, callback);
			}
		}).start();
	}

	/**
	 * 同步读取数据流并写入本地文件
	 * 
	 * @param fileUrl
	 * @param callback
	 */
	private void saveFile(String fileUrl, String loaclName,
			final Callback callback) {
		InputStream is = null;
		FileOutputStream fos = null;
		String path = null;
		byte[] buffer = new byte[1024];
		// 默认存储到该APP的files下
		File cacheDir = context.getFilesDir();

		OkHttpClient okHttpClient = new OkHttpClient();
		// A read that stalls for 10 s, or a connect that takes over 15 s, throws an IOException
		// and ends in onResult(false, ...).
		okHttpClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
		
		Request request = new Request.Builder().url(fileUrl).get().build();

		try {
			Response response = okHttpClient.newCall(request).execute();
			is = response.body().byteStream();
			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response.code());
			}

			File file = buildFile(cacheDir, loaclName);
			// The path is stored before writing starts. A failure after this point reports this
			// path. A failure before it reports null.
			path = file.getAbsolutePath();
			fileName = path;
			// FileOutputStream truncates an existing file of the same name, so reusing a local
			// name replaces the earlier download.
			fos = new FileOutputStream(file);
			while (true) {
				int lenght = is.read(buffer);
				// Copies up to 1024 bytes per read and stops when read returns -1 at the end of
				// the stream.
				if (lenght > 0) {
					fos.write(buffer, 0, lenght);
				} else {
					break;
				}
			}
			fos.flush();
			final String donePath = path;
			executor.execute(new Runnable() {

				@Override
				public void run() {
					callback.onResult(true, donePath);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			final String failedPath = path;
			executor.execute(new Runnable() {

				@Override
				public void run() {
					callback.onResult(false, failedPath);
				}
			});
		} finally {
			// Both streams are closed on success and on failure; close errors are ignored because
			// the result has already been posted.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 创建一个新的文件，保存完整路径名称
	 * 
	 * @param path
	 * @param fileName
	 * @return
	 */
	private File buildFile(File path, String fileName) {
		// Joins the directory and the name with the platform separator, so "a.jpg" becomes <files
		// dir>/a.jpg; any subfolder in the name must already exist, or opening the stream throws.
		StringBuilder filePathName = new StringBuilder();
		filePathName.append(path.getPath());
		filePathName.append(File.separator);
		filePathName.append(fileName);
		Log.e("fileName", filePathName.toString());
		return new File(filePathName.toString());
	}

	public interface Callback {
		/**
		 * success is false on any IOException, and path is then null if the failure came before
		 * the file was named.
		 */
		public void onResult(boolean success, String path);
	}

	private final class MainThreadExecutor implements Executor {

		@SuppressWarnings("all")
		private final Handler handler = new Handler(Looper.getMainLooper());

		@SuppressWarnings("all")
		@Override
		public void execute(Runnable r) {
			handler.post(r);
		}
	}
}
