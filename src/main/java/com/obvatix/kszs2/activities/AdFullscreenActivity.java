/*
 * Shows a full-screen ad read from a cached JSON preference, then opens HomeActivity after a short
 * countdown or a tap on the skip button. loadAd decides whether to show the image and whether to
 * make it a link, then starts a one-second Timer. Each CountdownTask tick updates the skip label,
 * and the last tick calls goToHome on the UI thread. goToHome cancels and clears the shared timer
 * field before starting HomeActivity and finishing.
 */
package com.obvatix.kszs2.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.obvatix.kszs2.BaseActivity;
import com.obvatix.kszs2.MainApp;
import com.obvatix.kszs2.R;
import com.obvatix.kszs2.activities.ptgk.HomeActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFullscreenActivity extends BaseActivity  {

    /**
     * Set by startCountdown and cleared by goToHome; null means home has been opened or no
     * countdown runs, and the countdown's last step checks it.
     */
    Timer timer;
    /**
     * Seconds shown on the label, lowered on the UI thread once per tick; the tick that finds 0
     * goes home, so from 3 that is roughly the fourth tick, about four seconds in.
     */
    int countdownSeconds = 3;
    TextView skipButton;

    private void loadAd(){
        // With no cached ad the activity goes straight home and no countdown starts.
        String json = MainApp.getInstance().prefs.getString("adpos20",null);

        if(json == null){
            goToHome();
        }else{
            adImage = findViewById(R.id.imgAd);
            try {
                JSONObject result = new JSONObject(json);
                // Any status other than y, compared ignoring case, hides the image but still runs
                // the countdown.
                if(result.getString("status").equalsIgnoreCase("y")) {
                    String imgUrl = result.getJSONObject("data").getString("ad_pic_path");
                    if(imgUrl.isEmpty() == false){
                        adImage.setVisibility(View.VISIBLE);
                        MainApp.getInstance().imageLoader.displayImage(imgUrl,adImage);
                        final String adLink = result.getJSONObject("data").getString("ad_link");
                        // With an empty ad_link the image is shown but not clickable.
                        if(adLink.isEmpty() == false){
                            adImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // goToHome also cancels the countdown, so the timer cannot
                                    // open HomeActivity again while the link is being viewed.
                                    goToHome();
                                    Uri uri = Uri.parse(adLink);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivityForResult(intent, 100);
                                }
                            });
                        }
                    }else{
                        logDebug("ok1");
                        adImage.setVisibility(View.GONE);
                    }
                }else{
                    adImage.setVisibility(View.GONE);
                }

                // Reached whether the image is shown or hidden.
                startCountdown();
            } catch (JSONException e) {
                e.printStackTrace();
                goToHome();
            }
        }
    }

    private void startCountdown(){
        timer =  new Timer();
        // The first tick comes after one second, then one every second, on the timer's own thread.
        timer.schedule(new CountdownTask(), 1000, 1000);
    }

    private void goToHome(){
        // Cancelling stops further ticks; nulling the field makes any tick already posted do
        // nothing.
        if(timer !=null){
            timer.cancel();
            timer = null;
        }
        Intent it = new Intent();
        it.setClass(AdFullscreenActivity.this,HomeActivity.class);
        startActivity(it);
        overridePendingTransition(R.anim.push_in_left, R.anim.push_out_left);
        finish();
    }

    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            if(countdownSeconds == 0){
                // goToHome runs on the UI thread, as a tap on skip does, and only once
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(timer != null) goToHome();
                    }
                });
            }else{
                // Label changes must run on the UI thread, and the decrement is posted with them,
                // so the timer thread only reads the count.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        skipButton.setText(countdownSeconds+"s后跳转");
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adfullscreen);
        LogUtils.e("呵呵呵呵");
        // loadAd may already go home here when nothing is cached; the skip button is looked up
        // after it, before the first tick a second later.
        loadAd();
        skipButton = findViewById(R.id.gotoBtn);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });
    }

}
