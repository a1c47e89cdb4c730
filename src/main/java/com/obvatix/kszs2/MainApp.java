package com.obvatix.kszs2;

import android.app.Application;
import android.graphics.Bitmap;

import com.a.a.a.a.b.c;
import com.a.a.b.a.d;
import com.a.a.b.a.g;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.obvatix.kszs2.util.SettingsStore;

public class MainApp extends Application {

	public SettingsStore prefs;
	/**
     * Singleton instance
     */
    public static MainApp instance;
	
	public static String baseUrl = "http://m.exam-center.example";
	public static String apiUrl = baseUrl + "/index.php?s=";
	public static boolean debugMode = true;
	public static double defaultScale = 5;
	
	
	public static MainApp getInstance() {
		return instance;
	}
	
	public c_2 displayOptions = new c_2.a()
	.a(R.drawable.ico_logo)
	.b(R.drawable.ico_logo)
	.c(R.drawable.ico_logo)
	.b(true).c(true).d(true).a(d.IN_SAMPLE_INT)
	.a(Bitmap.Config.RGB_565)
	.d(0)
	.a(true)
	.a();
	
	public d_2 imageLoader;
	
	private void initPrefs() {
		MainApp.instance = this;
		this.prefs = new SettingsStore(this.getApplicationContext());
	}
	
	private void initImageLoader() {
		e_2 opt = new e_2.a(this)
		.a(3)
		.a().a(new c())
		.b(50 * 1024 * 1024)
		.a(g.LIFO)
		.b()
		.a(displayOptions).c();
		imageLoader =d_2.a();
		imageLoader.a(opt);
	}
	
	public MainApp () {
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			initPrefs();
			initImageLoader();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
