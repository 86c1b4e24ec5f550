/*
 * Reveals whether the answer from Question was right, moves the game position on or resets it, and
 * routes the user onward. onCreate loads ads and starts a 7-second countdown whose onFinish reads
 * the "result" and "answer" extras, sets the text and button label and calls savePreferences.
 * savePreferences updates questionNum in "MMMPref" and sets callws and QuestionNum. The button
 * listener picks the next screen from its own label; "Claim points" runs AsyncCallWS, whose reply
 * uses QuestionNum to go back to Question or on to Logout.
 */
package com.lanrolia.manoj.makemymoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Result extends ActionBarActivity {
    private InterstitialAd interstitial;
    /**
     * Set only by savePreferences at positions 4 and 9; the points request runs only when it is
     * true.
     */
    public boolean callws = false;
    public DBAdapter db ;
    public ProgressDialog progressDialog;
    TextView txtResult;
    Button btnNext;
    /**
     * Copy of the position just saved: 0 after the last question or a wrong answer, which sends
     * the user to Logout once points are claimed.
     */
    public int QuestionNum = 0;
    public static final String MYPREFS = "MMMPref" ;
    LinearLayout layout ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        txtResult = (TextView) findViewById(R.id.txtResult);
        btnNext = (Button) findViewById(R.id.btnNext);
        db = new DBAdapter(this);
        loadAds();
        // The result is held back for 7 seconds; btnNext is made visible only in savePreferences,
        // after the countdown.
        new CountDownTimer(7000, 1000) {
            public void onTick(long millisUntilFinished) {
                txtResult.setText("Result in: " + millisUntilFinished / 1000 + " seconds");
            }

            public void onFinish() {
                Bundle extras = getIntent().getExtras();
                // Null when opened from Question's crash handler, which passes no extras; then
                // nothing is scored and the button is left unchanged.
                if(extras !=null)
                {
                    // Any value other than "success" counts as a wrong answer.
                    if (extras.getString("result").equals("success"))
                    {
                        txtResult.setText("Congo!!!! It's correct.");
                        txtResult.setTextColor(Color.GREEN);
                        btnNext.setText("Next question");
                        // At positions 4 and 9, savePreferences overwrites the label and text set
                        // just above.
                        savePreferences("add");
                    } else {
                        txtResult.setText("OOPS!!!! Its wrong. Correct answer is "+ extras.getString("answer"));
                        txtResult.setTextColor(Color.RED);
                        btnNext.setText("Play again");
                        savePreferences("fail");
                    }
                }
            }
        }.start();
        addListenerOnButton();
    }

    //for storing session based variables
    protected void savePreferences(String type) {
        SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS,
                Activity.MODE_PRIVATE);
        // Position before this answer; 0 when never stored.
        int questionNum = mySharedPreferences.getInt("questionNum", 0);
        if (type.equals("add")) {
            // Correct answers at positions 4 and 9 earn points; the label becomes "Claim points",
            // so the button sends the points request instead of opening the next question.
            if (questionNum == 4 || questionNum == 9) {
                callws = true;
                btnNext.setText("Claim points");
            }
            if (questionNum == 4){
                txtResult.setText("Awesome!!!! You have reached safe point.");
            }
            // Position 9 is the last question, so the game wraps to 0; any other correct answer
            // moves on by one, so 4 becomes 5 after the safe point.
            if (questionNum == 9){
                questionNum = 0;
                txtResult.setText("Bingo!!!! You have completed the game. You can play another game to gain more points.");
            } else {
                questionNum++;
            }

            btnNext.setVisibility(View.VISIBLE);
        } else {
            // A wrong answer at any position sends the next game back to the first question.
            questionNum = 0;
            btnNext.setVisibility(View.VISIBLE);
        }
        QuestionNum = questionNum;
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("questionNum", questionNum);
        // apply updates the in-memory value at once and writes to disk later, so the next Question
        // already reads the new questionNum.
        editor.apply();
    }

    public void addListenerOnButton() {
        Button button = (Button) findViewById(R.id.btnNext);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing depends on the exact label text set in onFinish and savePreferences:
                // "Next question" opens Question, "Claim points" sends the points request, and
                // anything else, including "Play again", opens Logout.
                if (button.getText().equals("Next question")){
                    Intent intent = new Intent(Result.this, Question.class);
                    startActivity(intent);
                } else if (button.getText().equals("Claim points")){
                    // savePreferences sets the flag together with the "Claim points" label.
                    if (callws) {
                        AsyncCallWS aws = new AsyncCallWS();
                        aws.execute("test");
                    }
                } else {
                    Intent intent = new Intent(Result.this, Logout.class);
                    startActivity(intent);
                }
            }
        });
    }

    // Web service access for updating the user's points
    private class AsyncCallWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            RestClient client = new RestClient(getString(R.string.connection_url)+"UpdateUserPoints");
            SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS,
                    Activity.MODE_PRIVATE);
            // Only the stored uid is sent; no question number or answer goes with it.
            client.AddParam("uid",mySharedPreferences.getString("uid", ""));
            try {
                client.Execute(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                return null;
            }
            return client.getResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog   = new ProgressDialog(Result.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On failure the user stays here with "Claim points" still shown and callws still
            // true, so pressing the button again retries.
            if (result == null) {
                Toast.makeText(getApplicationContext(),"Unable to add points now. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(),"Points added to your account", Toast.LENGTH_LONG).show();
            // QuestionNum is 0 only after the game was completed at position 9, so the player goes
            // to Logout; after the safe point it is 5 and play continues with Question.
            if (QuestionNum == 0 ) {
                Intent intent = new Intent(Result.this, Logout.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Result.this, Question.class);
                startActivity(intent);
            }
        }
    }

    public void loadAds() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.result_ad_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;

        // Identify which advertisement to show
        if (getString(R.string.is_testing).equals("true")) {
            adRequest = new AdRequest.Builder().
                    addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                    addTestDevice(getString(R.string.testing_device_id)).
                    build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        mAdView.loadAd(adRequest);
        interstitial.loadAd(adRequest);

        // Prepare an Interstitial Ad Listener
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
        });
    }

    // Invoke displayInterstitial() when you are ready to display an interstitial.
    public void displayInterstitial() {
        // Does nothing while the ad is still loading or if it failed.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked so the user cannot return to the question already answered.
        Toast.makeText(getApplicationContext(),"Sorry!!! You can not go back.", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
