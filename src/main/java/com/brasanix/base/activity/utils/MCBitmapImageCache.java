/*
 * Loads Bitmaps for URLs through a strong in-memory map, a disk file named by the URL's MD5 hash,
 * and a download through FileTransferService, with one instance per tag string. loadAsync merges
 * concurrent requests for the same hash into one callback list and queues a single loadSync on the
 * class-wide eight-thread pool. When that load finishes, the list is removed under _lock and every
 * callback receives the same bitmap, possibly null. loadSync deletes any cached file that fails to
 * decode, so the next attempt downloads it again. Instances built with the same LOCAL_POSITION_DIR
 * share one disk directory but keep separate memory maps.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brasanix.forum.android.service.FileTransferService;
import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCBitmapImageCache {

	public static String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
            + MCLibIOUtil.FS + "autogen" + MCLibIOUtil.FS + "imageCache"
            + MCLibIOUtil.FS;
	
	public static ExecutorService originalThreadPool = Executors
            .newFixedThreadPool(8);
	
	private static Map<String, MCBitmapImageCache> _instanceMap = new HashMap<String, MCBitmapImageCache>();

	/**
	 * Each new tag gets its own instance; a repeated tag returns the existing one together with
	 * its memory cache.
	 */
	public static synchronized MCBitmapImageCache getInstance(Context context, String tag) {
		if(_instanceMap == null){
			_instanceMap = new HashMap<String, MCBitmapImageCache>();
		}
		if(_instanceMap.get(tag) == null){
			_instanceMap.put(tag, new MCBitmapImageCache(context));
		}
		return _instanceMap.get(tag);
	}
	
	/**
	 * Drops every instance and with it each memory map; files on disk stay, so later instances
	 * read them from disk instead of the network.
	 */
	public static void clearInstanceMap(){
		if(_instanceMap == null){
			_instanceMap = new HashMap<String, MCBitmapImageCache>();
		}else{
			_instanceMap.clear();
		}
	}

	// Image cache timeout: 24 hours
	private static final long CACHE_TIMEOUT = 24 * 60 * 60 * 1000;
	private String imagePath = null;

	private MCBitmapImageCache(Context context) {
		this.context = context.getApplicationContext();
		this.imagePath = createFileDir();
	}

	private Context context;
	private final Object _lock = new Object();
	/**
	 * Holds strong references, so bitmaps stay in memory until their instance is dropped or they
	 * are recycled; recycled ones are removed on lookup.
	 */
	public HashMap<String, Bitmap> _cache = new HashMap<String, Bitmap>();
	private HashMap<String, List<BitmapImageCallback>> _callbacks = new HashMap<String, List<BitmapImageCallback>>();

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

	private Bitmap bitmapFromCache(final String url, final String hash) {
		Bitmap b = null;
		// try memory cache first
		synchronized (_lock) {
			if (_cache.containsKey(hash)) {
				b = _cache.get(hash);
				if(b != null && b.isRecycled()){
					_cache.remove(hash);
					b = null;
				}
			}
		}
		return b;
	}

	/**
	 * Loads the bitmap from memory, the disk cache or the network, blocking
	 * until done. Undecodable cache files are deleted.
	 */
	private Bitmap loadSync(String url, final String hash) {
		Bitmap b = null;
		try {
			// try memory cache first
			b = bitmapFromCache(url, hash);

			File f;
			if (imagePath == null) {
				f = new File(context.getCacheDir(), hash);
			} else {
				f = new File(imagePath + hash);
			}
			
			// For example, a corrupt file fails the first decode and is deleted, so the
			// !f.exists() branch downloads it again and the block below decodes once more.
			if (b == null) {
				if (f.exists()) {
					b = getBitmap(f.getAbsolutePath());
					if(b == null){
						f.delete();
					}
				}
				if (!f.exists()) {
					FileTransferService fts = new FileTransferServiceImpl(
							context);
					fts.downloadFile(url, f);
				}
				if (f.exists() &&  b == null) {
					b = getBitmap(f.getAbsolutePath());
					if(b == null){
						f.delete();
					}
				}
				synchronized (_lock) {
					// Only usable bitmaps are cached, so a failed load leaves no entry and the
					// next request retries.
					if(b != null && !b.isRecycled()){
						_cache.put(hash, b);
					}
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
		return b;
	}

	public void loadAsync(final String url, final BitmapImageCallback callback) {
		if (url == null || url.equals("")) {
			return;
		}

		final String hash = getHash(url);
		synchronized (_lock) {
			List<BitmapImageCallback> callbacks = _callbacks.get(hash);
			if (callbacks != null) {

				if (callback != null) {
					callbacks.add(callback);
				}
				return;
			} else {

				callbacks = new ArrayList<BitmapImageCallback>();
				if (callback != null) {
					callbacks.add(callback);
				}
				_callbacks.put(hash, callbacks);
			}
		}
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final Bitmap d = loadSync(url, hash);
				List<BitmapImageCallback> callbacks;
				synchronized (_lock) {
					// After this removal, a new loadAsync for the same hash starts its own load
					// instead of joining this one.
					callbacks = _callbacks.remove(hash);
				}
				for (BitmapImageCallback iter : callbacks) {
					iter.onImageLoaded(d, url);
				}
				
				
			}
		};
		Thread thread = new Thread(runnable, "BitmapImageCache loader: " + url);
		originalThreadPool.execute(thread);
	}

	public interface BitmapImageCallback {
		public void onImageLoaded(Bitmap imageDrawable, String imageUrl);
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
	
	private Bitmap getBitmap(String fileName) {
    	Bitmap bitmap = null;
    	
    	try {
    		BitmapFactory.Options options=new BitmapFactory.Options();
    		options.inDither = false; 
    		// inPurgeable lets the system free the decoded pixels and decode them again when
    		// needed, on Android versions that honour the flag.
    		options.inPurgeable = true; 
    		FileInputStream fs = null;
    		try {
				fs = new FileInputStream(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    		if(fs != null){
    			try {
    				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
    			} catch (IOException e) {
    				e.printStackTrace();
    			} finally {
    				if(fs != null) {try {
    					fs.close();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}}
    			}
    		}
		} catch (OutOfMemoryError e) {
		}
    	
    	
		// A null result covers a missing file, an I/O error and running out of memory while
		// decoding; loadSync treats each of these as undecodable and deletes the file.
		return bitmap;
	}
	
	/**
	 * Only instances created after this call use the new directory, since createFileDir runs in
	 * the constructor.
	 */
	public static void setImageCacheDir(String imageCacheDir) {
		LOCAL_POSITION_DIR = imageCacheDir;
	}
	
	public static String formatUrl(String str, String named) {
		if (str == null || str.length() == 0)
			return "";
		if (named != null && named.length() != 0)
			str = str.replace("xgsize", named);
		return str;
	}
}
