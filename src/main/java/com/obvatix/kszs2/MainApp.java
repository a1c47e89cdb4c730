/*
 * An Application subclass that, on creation, publishes itself as a static singleton, builds the
 * shared SettingsStore and sets up the global image loader used by activities. getInstance returns
 * null until onCreate has run initPrefs. The static fields hold the server base URL, the API
 * prefix built from it, a debug flag read by logDebug, and an app version number.
 */
package com.obvatix.kszs2;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvatix.kszs2.util.SettingsStore;

public class MainApp extends Application {

	public SettingsStore prefs;
	/**
     * Singleton instance
     */
    public static MainApp instance;
	
	/**
	 * Uses the kszs.baseUrl system property when it is set, otherwise the built-in default. apiUrl
	 * is computed once when the class loads, so later changes to baseUrl do not change it.
	 */
	public static String baseUrl = System.getProperty("kszs.baseUrl", "http://m.exam-center.example");
	public static String apiUrl = baseUrl + "/index.php?s=";
	public static boolean debugMode = true;
	public static double appVersion = 5;
	
	
	public static MainApp getInstance() {
		return instance;
	}
	
	/**
	 * This field initializer runs at construction, before onCreate, so the options exist when
	 * initImageLoader installs them as defaults. The logo is shown while loading, for an empty URI
	 * and on failure. RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ico_logo)
	.showImageForEmptyUri(R.drawable.ico_logo)
	.showImageOnFail(R.drawable.ico_logo)
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.delayBeforeLoading(0)
	.resetViewBeforeLoading(true)
	.build();
	
	public ImageLoader imageLoader;
	
	private void initPrefs() {
		MainApp.instance = this;
		this.prefs = new SettingsStore(this.getApplicationContext());
	}
	
	private void initImageLoader() {
		// The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes, and cache file names are MD5
		// hashes of the image URI. LIFO order runs the most recently queued loads first.
		ImageLoaderConfiguration opt = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(3)
		.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.defaultDisplayImageOptions(displayOptions).build();
		imageLoader =ImageLoader.getInstance();
		imageLoader.init(opt);
	}
	
	public MainApp () {
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// initPrefs runs first, so instance and prefs are already set if initImageLoader throws;
		// in that case imageLoader stays null.
		try {
			initPrefs();
			initImageLoader();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
