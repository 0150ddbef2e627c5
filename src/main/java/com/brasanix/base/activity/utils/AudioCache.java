/*
 * Downloads audio files from URLs into a cache directory and reports their local paths. A single
 * instance, built from the application context, sets the static audioPath. loadAsync turns the URL
 * into an MD5-based file name and queues loadSync on an eight-thread pool shared by the class.
 * loadSync returns at once if that file already exists; otherwise it downloads into a temporary
 * file and renames it. The callback runs on a pool thread, and only when loadSync reports success.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.util.Log;

import com.brasanix.forum.android.service.FileTransferService;
import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioCache {

	private Context context;

	private static AudioCache audioCache;

	/**
	 * Fixed at eight workers, so further loads wait in the pool's queue.
	 */
	public static ExecutorService originalThreadPool = Executors
			.newFixedThreadPool(8);

	public static synchronized AudioCache getInstance(Context context) {
		if (audioCache == null) {
			audioCache = new AudioCache(context.getApplicationContext());
		}
		return audioCache;
	}

	private static String audioPath = null;

	private AudioCache(Context context) {
		this.context = context;
		// audioPath is static but is set only here, so getPath concatenates onto null until
		// getInstance has run once.
		audioPath = MCLibIOUtil.getAudioCachePath(context);
	}

	public static String getPath(String url) {
		String hash = getHash(url);
		return audioPath + hash;
	}

	public static String getHash(String url) {
		MessageDigest m;
		try {
			m = MessageDigest.getInstance("MD5");
			m.update(url.getBytes());
			// The digest bytes are read as a signed number, so the hex name can start with a minus
			// sign and has no leading zeros; it is still the same for the same URL.
			return new BigInteger(m.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
		}
		return url;
	}

	private boolean loadSync(String url, String fileName, String tempFileName) {
		boolean isSuccessful = true;
		String dirPath = audioPath;
		File f = null;
		if (dirPath == null) {
			dirPath = context.getCacheDir().getAbsolutePath();
		}
		try {
			String hash = fileName;
			f = new File(dirPath + hash);

			if (f.exists()) {
				return isSuccessful;
			}

			if (!f.exists()) {
				// The download goes to a temporary name and is renamed afterwards, so a file under
				// the hashed name appears only after downloadFile returns, which the exists check
				// above relies on.
				File temp = new File(dirPath + tempFileName);
				if (temp.exists()) {
					temp.delete();
				}
				FileTransferService fts = new FileTransferServiceImpl(context);
				fts.downloadFile(url, temp);
				temp.renameTo(f);
				return isSuccessful;
			}
		} catch (Exception ex) {
			f.delete();
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
		return false;
	}

	public void loadAsync(final String url, final AudioDownCallback callback) {
		if (url == null || url.equals("")) {
			return;
		}
		final String hash = getHash(url);
		final String tempFileName = MCStringBundleUtil.getPathName(url);
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final boolean isLoaded = loadSync(url, hash, tempFileName);
				if (isLoaded) {
					callback.onAudioLoaded(url, audioPath + hash);
				}
			}
		};
		Thread thread = new Thread(runnable, "AudioCache loader: " + url);
		originalThreadPool.execute(thread);
	}

	public String getAudioPath() {
		return audioPath;
	}

	public interface AudioDownCallback {
		void onAudioLoaded(String url, String path);
	}
}
