/*
 * Loads image drawables for URLs through three levels: weak references in memory, a file named by
 * the URL's MD5 hash on disk, and a download through FileTransferService. loadAsync merges
 * concurrent requests for the same URL. The first caller registers a callback list under the hash
 * and starts a new thread, and later callers only join that list. The thread runs loadSync, then
 * removes the list and passes the same drawable, possibly null, to every callback in it. _lock
 * guards both maps, and the static helpers rewrite image URLs or change the cache directory.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brasanix.forum.android.service.FileTransferService;
import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.forum.android.util.MCLogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageCache {

	private static ImageCache _instance = null;

	public synchronized static ImageCache getInstance(Context context) {
		if (_instance == null) {
			_instance = new ImageCache(context.getApplicationContext());
		}
		return _instance;
	}

	/**
	 * Read only when the instance is built, so setImageCacheDir must be called before the first
	 * getInstance to have any effect.
	 */
	public static String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
			+ MCLibIOUtil.FS + "autogen" + MCLibIOUtil.FS + "imageCache"
			+ MCLibIOUtil.FS;

	// Image cache timeout: 24 hours
	private static final long CACHE_TIMEOUT = 24 * 60 * 60 * 1000;
	private String imagePath = null;

	private ImageCache(Context context) {
		this.context = context;
		imagePath = createFileDir();
	}

	private Context context;
	private final Object _lock = new Object();
	/**
	 * Weak references let the garbage collector reclaim drawables, and drawableFromCache removes
	 * the emptied entries when it finds them.
	 */
	private HashMap<String, WeakReference<Drawable>> _cache = new HashMap<String, WeakReference<Drawable>>();
	/**
	 * A key present here means a load for that hash is in progress.
	 */
	private HashMap<String, List<ImageCallback>> _callbacks = new HashMap<String, List<ImageCallback>>();

	public static String getHash(String url) {
		MessageDigest m;
		try {
			m = MessageDigest.getInstance("MD5");
			m.update(url.getBytes());
			return new BigInteger(m.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
		}
		return url;
	}

	private Drawable drawableFromCache(final String url, final String hash) {
		Drawable d = null;
		// try memory cache first
		synchronized (_lock) {
			if (_cache.containsKey(hash)) {
				WeakReference<Drawable> ref = _cache.get(hash);
				if (ref != null) {
					d = ref.get();
					if (d == null) {
						_cache.remove(hash);
					}
				}
			}
		}
		return d;
	}

	/**
	 * Loads the image from memory, the disk cache or the network, blocking
	 * until done.
	 */
	private Drawable loadSync(String url, final String hash) {
		MCLogUtil.i("ImageCache", "url = " + url);
		Drawable d = null;
		try {
			// try memory cache first
			d = drawableFromCache(url, hash);

			File f;
			if (imagePath == null) {
				// createFileDir returns null when the directory cannot be made, so the app cache
				// directory is used instead.
				f = new File(context.getCacheDir(), hash);
			} else {
				f = new File(imagePath + hash);
			}

			MCLogUtil.i("ImageCache", "f.exists = " + f.getAbsolutePath());

			if (d == null) {
				if (!f.exists()) {
					FileTransferService fts = new FileTransferServiceImpl(
							context);
					fts.downloadFile(url, f);
				}
				if (f.exists()) {
					d = Drawable.createFromPath(f.getAbsolutePath());
				}
				synchronized (_lock) {
					// A failed load also stores a reference to null; the next lookup finds it
					// empty, removes it and tries the disk and the network again.
					_cache.put(hash, new WeakReference<Drawable>(d));
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
		return d;
	}

	public void loadAsync(final String url, final ImageCallback callback) {
		if (url == null || url.equals("")) {
			return;
		}

		final String hash = getHash(url);
		synchronized (_lock) {
			List<ImageCallback> callbacks = _callbacks.get(hash);
			if (callbacks != null) {

				if (callback != null) {
					callbacks.add(callback);
				}
				// A load is already running for this hash, so the callback is invoked when that
				// load finishes.
				return;
			} else {

				callbacks = new ArrayList<ImageCallback>();
				if (callback != null) {
					callbacks.add(callback);
				}
				_callbacks.put(hash, callbacks);
			}
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable d = loadSync(url, hash);
				List<ImageCallback> callbacks;
				synchronized (_lock) {
					// Removing the list under the lock closes the merge: a later loadAsync for
					// this hash starts a fresh load.
					callbacks = _callbacks.remove(hash);
				}
				for (ImageCallback iter : callbacks) {
					iter.onImageLoaded(d, url);
				}
			}
		}, "ImageCache loader: " + url).start();
	}

	public interface ImageCallback {
		public void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Replaces the size placeholder; for example "img/xgsize/a.jpg" with "200" gives
	 * "img/200/a.jpg", and a null or empty named leaves str unchanged.
	 */
	public static String formatUrl(String str, String named) {
		if (str == null || str.length() == 0)
			return "";
		if (named != null && named.length() != 0)
			str = str.replace("xgsize", named);
		return str;
	}

	public static String formatAdUrl(String str, String named) {
		if (str == null) {
			str = "";
		} else if (named != null) {
			// Appends the named part and repeats the extension: "a/b.jpg" with "s" gives
			// "a/b.jpg.s.jpg", and a string without a dot becomes empty.
			if (str.contains(".")) {
				String type = str.substring(str.lastIndexOf("."));
				String pathName = "." + named + type;
				str = str.concat(pathName);
			} else {
				str = "";
			}
		}
		return str;
	}

	private String createFileDir() {
		String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
		String imagePath = baseLocation + LOCAL_POSITION_DIR;
		if (!MCLibIOUtil.isDirExist(imagePath)) {
			boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
			if (!isMakeSucc) {
				imagePath = null;
			}
		}
		return imagePath;
	}

	public void deleteImg(String imgUrl) {
		final String hash = getHash(imgUrl);
		if (_cache.containsKey(hash)) {
			_cache.remove(hash);
		}
		if (_callbacks.containsKey(hash)) {
			_callbacks.containsKey(hash);
		}
		File f;
		if (imagePath == null) {
			f = new File(context.getCacheDir(), hash);
		} else {
			f = new File(imagePath + hash);
		}
				
		if (f.exists()) {
			f.delete();
		}
	}

	public static void setImageCacheDir(String imageCacheDir) {
		LOCAL_POSITION_DIR = imageCacheDir;
	}
}
