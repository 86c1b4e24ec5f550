/*
 * Lets the player start another game and shows ads. Pressing Play Now adds today's play to the
 * database, sets the saved questionNum to 0 and opens Question. A banner and an interstitial ad
 * are loaded with one shared request. Closing the banner grants an extra life and reloads the ads.
 * A failed banner load, or coming back to this screen after it was stopped, sends the player to
 * ExtraLife2.
 */
package com.lanrolia.manoj.makemymoney;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ExtraLife extends ActionBarActivity {

    /**
     * The same name is used by the other screens, so they all read and write one preferences file.
     */
    public static final String MYPREFS = "MMMPref";

    LinearLayout layout;
    private InterstitialAd interstitial;
    public DBAdapter db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extra_life);
        db = new DBAdapter(this);
        loadAds();
        addListenerOnButton();
    }

    public void addListenerOnButton() {

        final Button button = (Button) findViewById(R.id.btnPlayNow);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The database is open only for this single createPlay write and is closed right
                // after it.
                db.open();
                db.createPlay();
                db.close();
                SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                // The question index is reset before launching, so the new game's stored index
                // starts at 0.
                editor.putInt("questionNum", 0);
                editor.apply();
                Intent intent = new Intent(ExtraLife.this, Question.class);
                startActivity(intent);
            }

        });

    }

    public void loadAds()
    {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.extra_ad_id));

        AdRequest adRequest;

        AdView adView = (AdView) this.findViewById(R.id.adView);

        // Test devices are added only when the is_testing string resource is exactly "true"; any
        // other value builds a plain request.
        if(getString(R.string.is_testing).equals("true")) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(getString(R.string.testing_device_id))
                    .build();

        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        adView.loadAd(adRequest);

        // The banner and the interstitial are loaded from the same request object, so both share
        // its test-device settings.
        interstitial.loadAd(adRequest);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                addExtraLife();
            }

            @Override
            public void onAdLoaded() {
            }

            // When no banner can be loaded, the player is moved to ExtraLife2 instead of staying
            // on this screen.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Intent intent = new Intent(ExtraLife.this, ExtraLife2.class);
                startActivity(intent);
            }
        });

    }

    public void displayInterstitial() {
        // The ad is shown only once loading has finished; calling this earlier does nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * extra_life defaults to 0 when unset, so the first grant stores 1. Ads are then reloaded so a
     * fresh one is ready.
     */
    public void addExtraLife() {
        SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        int extra_life = mySharedPreferences.getInt("extra_life", 0);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("extra_life", extra_life + 1);
        editor.apply();
        loadAds();
    }

    /**
     * Returning to this activity after it was stopped always forwards to ExtraLife2 instead of
     * resuming here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent(ExtraLife.this, ExtraLife2.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_extra_life, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
