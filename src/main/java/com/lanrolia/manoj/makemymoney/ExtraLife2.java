/*
 * Second extra-life screen, where starting a game depends on a server check. Pressing Play Now
 * runs AsyncCallWS, which asks the server whether this uid may play again. A "true" reply adds a
 * play, resets questionNum and opens Question. Any other reply shows a limit dialog whose button
 * leads to Logout. A failed banner load, or returning after being stopped, makes the Play Now
 * button visible. Closing the banner adds one to extra_life in the shared preferences.
 */
package com.lanrolia.manoj.makemymoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

public class ExtraLife2 extends ActionBarActivity {

    /**
     * The same value as in ExtraLife and Instructions, so extra_life, uid and questionNum are
     * shared among the screens.
     */
    public static final String MYPREFS = "MMMPref";

    LinearLayout layout;
    private InterstitialAd interstitial;
    public DBAdapter db;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extra_life2);
        db = new DBAdapter(this);
        loadAds();
        addListenerOnButton();
    }

    public void addListenerOnButton() {

        final Button button = (Button) findViewById(R.id.btnPlayNow);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The eligibility request runs in an AsyncTask, so the network call stays off the
                // UI thread.
                AsyncCallWS aws = new AsyncCallWS();
                aws.execute("aa");
            }

        });

    }

    public void loadAds()
    {
        interstitial = new InterstitialAd(this);
        // This screen loads the result_ad_id unit, while ExtraLife loads extra_ad_id.
        interstitial.setAdUnitId(getString(R.string.result_ad_id));

        AdRequest adRequest;

        AdView adView = (AdView) this.findViewById(R.id.adView);

        // Test devices are used only when is_testing is exactly "true".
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

        interstitial.loadAd(adRequest);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                addExtraLife();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Button button = (Button) findViewById(R.id.btnPlayNow);
                button.setVisibility(View.VISIBLE);
            }
        });

    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Reads extra_life with a default of 0, stores one more, then reloads the ads for the next
     * showing.
     */
    public void addExtraLife() {
        SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        int extra_life = mySharedPreferences.getInt("extra_life", 0);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("extra_life", extra_life + 1);
        editor.apply();
        loadAds();
    }

    @Override
    protected void onRestart() {
        // Coming back to this screen makes Play Now visible again.
        super.onRestart();
        Button button = (Button) findViewById(R.id.btnPlayNow);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_extra_life2, menu);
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


    /**
     * The steps run in this order: onPreExecute shows a spinner on the UI thread, doInBackground
     * performs the GET, and onPostExecute acts on the reply back on the UI thread.
     */
    private class AsyncCallWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The endpoint URL is the connection_url resource plus EligibleForNextGame. The uid
            // comes from preferences and is an empty string if none was ever saved.
            RestClient httpClient = new RestClient(getString(R.string.connection_url) + "EligibleForNextGame");
            SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
            httpClient.AddParam("uid", mySharedPreferences.getString("uid", ""));
            try {
                httpClient.Execute(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                return null;
            }
            return httpClient.getResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so that onPostExecute can dismiss it.
            progressDialog = new ProgressDialog(ExtraLife2.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            progressDialog.dismiss();
            // The reply is split on "@@@" and only the first part decides. "true@@@x" gives "true"
            // and starts the game, while null, "false" or any other first part shows the limit
            // dialog.
            String[] separated = (responseString == null ? "false" : responseString).split("@@@");
            if (separated[0].equals("true")) {
                // These are the same steps as the ExtraLife button: add today's play, reset
                // questionNum and open Question.
                db.open();
                db.createPlay();
                db.close();
                SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putInt("questionNum", 0);
                editor.apply();
                Intent intent = new Intent(ExtraLife2.this, Question.class);
                startActivity(intent);
            } else {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ExtraLife2.this);
                dlgAlert.setMessage("OOPS!!! You have reached the limit of extra lifes.");
                dlgAlert.setTitle("Enough for the day");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                // This second call replaces the earlier "OK" button. Since the dialog cannot be
                // cancelled, pressing Ok and going to Logout is its only exit.
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ExtraLife2.this, Logout.class);
                                startActivity(intent);
                            }
                        });
                dlgAlert.create().show();
            }
        }
    }
}
