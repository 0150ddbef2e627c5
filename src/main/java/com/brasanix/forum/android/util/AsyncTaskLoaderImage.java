/*
 * Loads bitmaps for remote URLs or local file paths on a shared pool of eight threads and keeps
 * them in two caches: an in-memory LRU cache sized in bytes, and disk files named by the URL's MD5
 * hex string. Callers use the singleton from getInstance and call loadAsync or loadAsyncByLocal. A
 * memory hit calls the callback at once on the caller's thread; a miss queues the callback under
 * the hash in _callbacks and, if no load is pending for that hash, submits a worker. A remote
 * worker checks memory, then the disk file, then downloads; it decodes within screen-based bounds,
 * caches the bitmap and hands it to every queued callback for that hash.
 */
package com.brasanix.forum.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.util.LruCache;

import com.brasanix.forum.android.service.FileTransferService;
import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskLoaderImage {
	
	private final String TAG = "AsyncTaskLoaderImage";

	/**
	 * Receives the decoded bitmap, which may be null if loading failed, together with the
	 * requested url.
	 */
	public interface BitmapImageCallback {
		public void onImageLoaded(Bitmap imageBitmap, String url);
	}

	/**
	 * Guards _callbacks and the lists inside it, and memory-cache lookups in getbitmapFromCache.
	 */
	private final Object _lock = new Object();
	public LruCache<String, Bitmap> _cache;
	/**
	 * Pending callbacks by hash; while a key is present a load is in flight, so loadAsync adds the
	 * new callback to the list instead of starting a second worker.
	 */
	private HashMap<String, List<BitmapImageCallback>> _callbacks;
	private HashMap<String, LoaderImageThread> loaderImageThreads;
	private Context context;
	private String imagePath = null;
	private int maxWidth;
	private int maxHeight;
	
	public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);

	private static Map<String, AsyncTaskLoaderImage> _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();

	public static void clearInstanceMap() {
		if (_instanceMap == null) {
			_instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
		} else {
			_instanceMap.clear();
		}
	}

	private static AsyncTaskLoaderImage asyncTaskLoadImage = null;

	/**
	 * Synchronized so that concurrent first calls create a single instance; only the first call's
	 * context is kept, and contexts passed later are ignored.
	 */
	public static synchronized AsyncTaskLoaderImage getInstance(Context context) {
		if (asyncTaskLoadImage == null) {
			asyncTaskLoadImage = new AsyncTaskLoaderImage(context);
		}
		return asyncTaskLoadImage;
	}

	private AsyncTaskLoaderImage(Context context) {
		
		int cacheSize = MCPhoneUtil.getCacheSize(context);

		if (_cache == null) {
			_cache = new LruCache<String, Bitmap>(cacheSize) {

				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counts a bitmap's pixel bytes against the budget, e.g. 100x100 at 4 bytes
					// per pixel gives 400 row bytes times 100 rows, which is 40000.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {
					super.entryRemoved(evicted, key, oldValue, newValue);

					MCLogUtil.e(TAG, "oldValue" + oldValue);
				}

			};
			this.context = context;
			_callbacks = new HashMap<String, List<BitmapImageCallback>>();
			loaderImageThreads = new HashMap<String, LoaderImageThread>();
			// When this is null, files go under the context cache directory; otherwise the hash is
			// appended directly to this prefix with no separator added.
			imagePath = MCLibIOUtil.getImageCachePath(context);
			maxWidth = PhoneUtil.getDisplayWidth(context);
			// Decode bounds: screen width, and twice the screen height.
			maxHeight = PhoneUtil.getDisplayHeight(context) * 2;
		}
	}

	private class LoaderImageThread extends Thread {
		private String url;
		private String hash;
		private float scale = 0.0f;
		/**
		 * Shadows Thread's interrupt state, so interrupting the thread does not change what
		 * isInterrupted returns here.
		 */
		private boolean isInterrupted;

		public LoaderImageThread(String url, String hash) {
			this.url = url;
			this.hash = hash;
		}

		public LoaderImageThread(String url, String hash, float scale) {
			this.url = url;
			this.hash = hash;
			this.scale = scale;
		}

		public boolean isInterrupted() {
			return isInterrupted;
		}

		@Override
		public void run() {
			try {
				Bitmap d = loadSync(url, hash, this, scale, maxWidth);
				addBitmapToMemoryCache(hash, d);
				List<BitmapImageCallback> callbacks = null;
				synchronized (_lock) {
					// Removing the list under the lock ends the pending state, so the next request
					// for this hash hits the cache or starts a new load.
					callbacks = _callbacks.remove(hash);
				}
				// If recycleBitmap or deleteBimap dropped the entry first, callbacks is null, the
				// loop throws, and the catch ends run without calling back.
				for (BitmapImageCallback iter : callbacks) {
					if (isInterrupted()) {
						// The bitmap is already in the cache at this point, so a later
						// getbitmapFromCache finds it recycled and evicts it.
						if (d != null && !d.isRecycled()) {
							d.recycle();
						}
						return;
					}
					iter.onImageLoaded(d, url);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Decodes a file on the device directly, with no download, then turns it upright according to
	 * its EXIF orientation tag.
	 */
	private class LoaderLocalImageThread extends LoaderImageThread {

		private String url;
		private String hash;
		private int width;

		public LoaderLocalImageThread(String url, String hash, int width) {
			super(url, hash);
			this.url = url;
			this.hash = hash;
			this.width = width;
		}

		@Override
		public void run() {
			try {
				Bitmap d = null;
				ExifInterface exifInterface = new ExifInterface(url);

				// A width of 0 means cap the decode at the screen width.
				if (width != 0) {
					d = ImageUtil.getBitmapFromMedia(context, url, 0.8f, width);
				} else {
					d = ImageUtil.getBitmapFromMedia(context, url, 0.8f, maxWidth);
				}
				int result = exifInterface
						.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

				// -1 is the value returned when the tag is absent; only the three rotation values
				// change rotate, so flipped orientations stay unrotated.
				if (result != -1) {
					int rotate = 0;
					switch (result) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					default:
						break;
					}
					if (rotate > 0) {
						Matrix matrix = new Matrix(); 
						matrix.setRotate(rotate);

						// Builds a rotated, filtered copy and recycles the source. If decoding
						// returned null, this throws into the catch and no callback runs.
						Bitmap bitmap = Bitmap.createBitmap(d, 0, 0,
								d.getWidth(), d.getHeight(), matrix, true);
						d.recycle();
						d = bitmap;
					}
					

				}
				addBitmapToMemoryCache(hash, d);
				List<BitmapImageCallback> callbacks = null;
				synchronized (_lock) {
					callbacks = _callbacks.remove(hash);
				}
				if (callbacks != null && !callbacks.isEmpty()) {
					for (BitmapImageCallback iter : callbacks) {
						if (iter != null) {
							iter.onImageLoaded(d, url);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * MD5 of the url's bytes in the default charset, read as a signed BigInteger. A digest whose
	 * first byte is 0x80 or higher gives a string starting with "-", and leading zero digits are
	 * dropped. If MD5 is unavailable, the raw url becomes the key.
	 */
	public static String getHash(String url) {
		String md5Hash;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(url.getBytes());
			byte[] messageDigest = digest.digest();
			BigInteger number = new BigInteger(messageDigest);
			md5Hash = number.toString(16);
		} catch (NoSuchAlgorithmException ex) {
			md5Hash = url;
		}
		return md5Hash;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			_cache.put(key, bitmap);
	}

     /**
      * The url argument is not used. A bitmap that was recycled elsewhere is evicted and reported
      * as a miss.
      */
     private Bitmap getbitmapFromCache(String url,String hash){
    	 synchronized (_lock) {
				Bitmap b = _cache.get(hash);

				if (b != null && b.isRecycled()) {
					_cache.remove(hash);
					b = null;
				}
                return b;
    	 }
     }
	/**
	 * Tries memory, then the disk file, then a download into that file, decoding from disk each
	 * time. It returns null when the worker is flagged interrupted, and on an exception returns
	 * whatever b holds.
	 */
	private Bitmap loadSync(final String url, String hash,
			LoaderImageThread loaderImage, float scale, int maxWidth) {
		Bitmap b = null;
		File f = null;
		try {
			MCLogUtil.i(TAG, "url=" + url);
			b = getbitmapFromCache(url,hash);

			// Same path rule as getImagePath and deleteBimap; all three must agree for files to be
			// found.
			if (imagePath == null) {
				f = new File(context.getCacheDir(), hash);
			} else {
				f = new File(imagePath + hash);
			}
			if (b != null) {
				return b;
			}
			if (f.exists()) {
				b = getBitmap(f.getAbsolutePath(), scale, maxWidth);
				if (b == null) {
					// A file that cannot be decoded is deleted so that the download step below
					// replaces it.
					f.delete();
				}
			}
			if (!f.exists()){
				FileTransferService fts=new FileTransferServiceImpl(context);
				fts.downloadFile(url, f);
			}
				if (!loaderImage.isInterrupted()) {
					// The b == null check skips a second decode when the first read from disk
					// succeeded.
					if (f.exists() && b == null) {
						b = getBitmap(f.getAbsolutePath(), scale, maxWidth);
						if (b == null) {
							f.delete();
						}
					}
					synchronized (_lock) {
						addBitmapToMemoryCache(hash, b);

					}
					return b;
				} else {
					return null;
				}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			return b;
		
	}
	/**
	 * The callback is called without a null check on a cache hit, but it is null-checked when it
	 * is queued.
	 */
	public  void loadAsync(String url, BitmapImageCallback callback) {
		if (url != null && !url.equals("")) {
			final String hash = AsyncTaskLoaderImage.getHash(url);
			Bitmap b = getbitmapFromCache(url,hash);
			if (b != null && !b.isRecycled()) {
				callback.onImageLoaded(b, url);
				
			} else {
				synchronized (_lock) {
					List<BitmapImageCallback> callbacks = _callbacks.get(hash);
					// Another load for this hash is already pending, so the callback joins its
					// list and no worker is created.
					if (callbacks != null) {
						if (callback != null)
							callbacks.add(callback);
						return;
					}
					callbacks = new ArrayList<BitmapImageCallback>();
					if (callback != null)
						callbacks.add(callback);
					_callbacks.put(hash, callbacks);
				}
				LoaderImageThread loaderImageThread=new LoaderImageThread(url, hash);
				loaderImageThreads.put(hash, loaderImageThread);
				originalThreadPool.execute(loaderImageThread);

			}
		}
	}

	/**
	 * Like loadAsync, but the worker carries the given scale.
	 */
	public  void loadAsync(final String url, float scale, int maxWidth,
			BitmapImageCallback callback) {
		if (url != null && !url.equals("")) {
			final String hash =getHash(url);
			Bitmap b = getbitmapFromCache(url,hash);
			if (b != null && !b.isRecycled()) {
				callback.onImageLoaded(b, url);
			} else {
				synchronized (_lock) {
					List<BitmapImageCallback> callbacks = _callbacks.get(hash);
					if (callbacks != null) {
						if (callback != null)
							callbacks.add(callback);
						return;
					}
					callbacks = new ArrayList<BitmapImageCallback>();
					if (callback != null)
						callbacks.add(callback);
					_callbacks.put(hash, callbacks);
				}
				LoaderImageThread loaderImageThread= new LoaderImageThread(url, hash, scale);
				loaderImageThreads.put(hash, loaderImageThread);
				originalThreadPool.execute(loaderImageThread);
			}
		}
	}

	public void loadAsyncByLocal(final String url, int width,
			BitmapImageCallback callback) {
		if (url != null && !url.equals("")) {
			String hash;
			// A nonzero width keys the image on url plus "thumbnail", so thumbnail and full-size
			// decodes of one file are cached apart.
			if (width != 0) {
				hash = AsyncTaskLoaderImage.getHash(url + "thumbnail");
			} else {
				hash = AsyncTaskLoaderImage.getHash(url);
			}

			Bitmap b = getbitmapFromCache(url,hash);
			if (b != null && !b.isRecycled()) {
				callback.onImageLoaded(b, url);
			} else {
				synchronized (_lock) {
					List<BitmapImageCallback> callbacks = _callbacks.get(hash);
					if (callbacks == null) {
						callbacks = new ArrayList<BitmapImageCallback>();
						_callbacks.put(hash, callbacks);
					}
					if (callback != null)
						callbacks.add(callback);
				}
				// Unlike loadAsync, the callback is always queued, and a new worker is started
				// only when none is recorded for the hash or the recorded one reports not alive.
				LoaderImageThread thread = loaderImageThreads.get(hash);
				if (thread == null) {
					LoaderImageThread loaderImageThread = new LoaderLocalImageThread(
							url, hash, width);
					loaderImageThreads.put(hash, loaderImageThread);
					originalThreadPool.execute(loaderImageThread);
				} else if (!thread.isAlive()) {
					loaderImageThreads.remove(hash);
					LoaderImageThread loaderImageThread = new LoaderLocalImageThread(
							url, hash, width);
					loaderImageThreads.put(hash, loaderImageThread);
					originalThreadPool.execute(loaderImageThread);
				}
				
			}
		}
	}

	/**
	 * Returns null when the file cannot be decoded; loadSync treats that as a corrupt file.
	 */
	private  Bitmap getBitmap(String fileName, float scale, int maxWidth) {
		Bitmap b;
		if (maxWidth != 0 && scale != 0) {
			b = ImageUtil.getBitmapFromMedia(context, fileName, maxWidth,
					maxHeight);
        
		} else {
			b = ImageUtil.getBitmapFromMedia(context, fileName, maxWidth,
					maxHeight);
		}

		return b;
	}

	/**
	 * Returns the disk path of a downloaded URL, or null if the file does not exist yet.
	 */
	public String getImagePath(String url) {
		String path = null;
		String hash = getHash(url);

		if (imagePath == null) {
			File f = new File(context.getCacheDir(), hash);
			if (f.exists()) {
				path = f.getAbsolutePath();
			}
		} else {
			File f = new File(imagePath + hash);
			if (f.exists()) {
				path = imagePath + hash;
			}
		}
		return path;
	}

	/**
	 * Recycles the cached bitmap, so any view still holding it must stop drawing it. It also drops
	 * the pending worker and callbacks, so a running worker finds no callbacks to deliver to.
	 */
	public void recycleBitmap(String url) {
		String key = AsyncTaskLoaderImage.getHash(url);
		Bitmap bitmap = _cache.get(key);

		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				MCLogUtil.i(TAG, "recycleBitmap");
			}
			_cache.remove(key);
		}

		loaderImageThreads.remove(key);
		_callbacks.remove(key);

	}

	/**
	 * Drops the entry from memory without recycling it and deletes the disk file, so the next load
	 * downloads again.
	 */
	public void deleteBimap(String url) {

		String key = AsyncTaskLoaderImage.getHash(url);

		_cache.remove(key);
		loaderImageThreads.remove(key);
		_callbacks.remove(key);
		if (_callbacks.containsKey(key)) {
			_callbacks.containsKey(key);
		}

		File file;
		if (imagePath == null) {
			file = new File(context.getCacheDir(), key);
		} else {
			file = new File(imagePath + key);
		}
		if (file.exists()) {
			file.delete();
		}

	}

	public void recycleBitmaps(List<String> imageUrls) {
		if (imageUrls == null || imageUrls.isEmpty()) {
			return;
		}
		for (String imageUrl : imageUrls) {
			recycleBitmap(imageUrl);
		}
	}

	/**
	 * Replaces every "xgsize" with the resolution, e.g. ".../xgsize/a.jpg" with "320x480" becomes
	 * ".../320x480/a.jpg". A null url gives "", and a null resolution leaves the url unchanged.
	 */
	public static String formatUrl(String imageUrl, String resolution) {
		String returnUrl;
		if (imageUrl == null) {
			returnUrl = "";
		} else if (resolution != null && imageUrl.contains("xgsize")) {
			imageUrl = imageUrl.replace("xgsize", resolution);
			returnUrl = imageUrl;
		} else {
			returnUrl = imageUrl;
		}
		return returnUrl;
	}
}
