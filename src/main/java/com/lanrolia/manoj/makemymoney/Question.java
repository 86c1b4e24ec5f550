/*
 * Shows one multiple-choice question fetched from a web service, times the answer, and hands the
 * outcome to the Result screen. onCreate loads ads, starts AsyncCallWS in the background, installs
 * a process-wide crash handler and wires the lock-in button. The background task reads questionNum
 * and uid from the shared "MMMPref" preferences to choose the level. Its onPostExecute parses the
 * reply into the question text, four radio-button labels and the hidden correct index, and only
 * then starts the 45-second timer. The button compares the chosen position with that hidden index
 * and sends "result" and "answer" extras to Result, cancelling the timer first.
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
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Question extends ActionBarActivity {
    /**
     * Preference file name also used by Register and Result, which write the uid and questionNum
     * keys read here.
     */
    public static final String MYPREFS = "MMMPref" ;
    /**
     * Built in loadAds; displayInterstitial shows it only after its load has finished.
     */
    private InterstitialAd interstitial;
    public ProgressDialog progressDialog;
    public DBAdapter db ;
    LinearLayout layout ;
    /**
     * Created only in onPostExecute, so it stays null until the question request returns; the
     * answer button and onDestroy both check for null before cancelling.
     */
    CountDownTimer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // Create an ad
        loadAds();
        // The request runs off the UI thread; the question views keep their layout text until
        // onPostExecute fills them.
        AsyncCallWS aws = new AsyncCallWS();
        aws.execute("test");
        db = new DBAdapter(this) ;

        // Replaces the default handler for every thread in the process, not just this screen, so
        // any uncaught exception opens Result instead of the usual crash handling.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });
        // Wired at once, so the button can be pressed before the question arrives; the check then
        // uses whatever txtHidden holds at that moment.
        addListenerOnButton();
    }

    /**
     * Starts Result with no extras; Result's countdown then finds getExtras() null and scores
     * nothing.
     */
    public void handleUncaughtException(Thread thread, Throwable e){
        Intent intent = new Intent(this, Result.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.question, menu);
        return true;
    }

    public void addListenerOnButton() {
        Button button = (Button) findViewById(R.id.btnLockit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays "fail" unless the chosen position matches the hidden index.
                String output = "fail";
                String answer = "";
                RadioButton radioButton;
                // get selected radio button from radioGroup
                TextView txtRight =  (TextView) findViewById(R.id.txtHidden);
                String txtRightMessage = txtRight.getText().toString();
                int ans = 0;
                // getCheckedRadioButtonId returns -1 when nothing is checked; findViewById(-1)
                // then gives null and indexOfChild(null) gives -1, so ans ends up 0 after the +1
                // below.
                int selectedId = ((RadioGroup) findViewById(R.id.radioAnswers)).getCheckedRadioButtonId();
                // find the radio button by returned id
                View selectedButton = ((RadioGroup) findViewById(R.id.radioAnswers)).findViewById(selectedId);
                // Position among all children of the group, so it equals the option number only
                // while the four radio buttons are its only children, in order.
                ans = ((RadioGroup) findViewById(R.id.radioAnswers)).indexOfChild(selectedButton);
                // Turns the 0-based child index into the 1-based numbering stored in txtHidden;
                // choosing the third button gives index 2, so ans is 3.
                ans = ans + 1;

                // Looks up the label of the correct option so Result can show it after a wrong
                // answer; a value other than "1" to "4" leaves answer empty.
                switch(txtRightMessage) {
                    case "1":
                        radioButton = (RadioButton) findViewById(R.id.radioButton1);
                        answer = radioButton.getText().toString();
                        break;
                    case "2":
                        radioButton = (RadioButton) findViewById(R.id.radioButton2);
                        answer = radioButton.getText().toString();
                        break;
                    case "3":
                        radioButton = (RadioButton) findViewById(R.id.radioButton3);
                        answer = radioButton.getText().toString();
                        break;
                    case "4":
                        radioButton = (RadioButton) findViewById(R.id.radioButton4);
                        answer = radioButton.getText().toString();
                        break;
                }

                // Compared as text against the exact string in txtHidden.
                if (String.valueOf(ans).equals(txtRightMessage)) {
                    output = "success";
                }
                // With nothing chosen ans is 0, so the user gets a toast and stays on the question
                // while the timer keeps running.
                if(ans > 0){
                    // Stopping the countdown before leaving keeps onFinish from raising the
                    // time-out dialog after the answer has been sent.
                    if (timer != null) {
                        timer.cancel();
                    }
                    Intent intent = new Intent(Question.this, Result.class);
                    intent.putExtra("result", output);
                    intent.putExtra("answer", answer);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(),"Please select an option", Toast.LENGTH_LONG).show();

                }

            }
        });

    }

    // Web service access for getting question
    private class AsyncCallWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The endpoint is the connection_url resource with "GetQuestions" appended; uid and
            // level are attached through AddParam.
            RestClient client = new RestClient(getString(R.string.connection_url)+"GetQuestions");
            SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS,
                    Activity.MODE_PRIVATE);
            // Position in the current game, advanced and reset by Result.savePreferences; 0 when
            // never stored.
            int questionNum = mySharedPreferences.getInt("questionNum", 0);
            String qlevel = "1";
            // Positions 4 and 9 are the questions after which Result offers "Claim points"; they
            // request level "2", every other position requests "1".
            if (questionNum == 4 || questionNum == 9){
                qlevel = "2";
            }
            client.AddParam("uid",mySharedPreferences.getString("uid", ""));
            client.AddParam("level", qlevel);
            // Any exception makes the task return null, which onPostExecute turns into an empty
            // reply and then the error dialog.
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
            // Kept in the field so onPostExecute dismisses the same dialog; it is cancelable, so
            // the user can hide it while the request is still running.
            progressDialog   = new ProgressDialog(Question.this);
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
            // set the result in text view
            String[] separated = (result == null ? "" : result).split("@@@");
            String converted = separated[0];
            String[] separated2;
            // Backslashes, slashes, braces and double quotes all become spaces, so the reply
            // splits on commas into key:value pairs that keep surrounding spaces.
            converted = converted.replace('\\', ' ');
            converted = converted.replace('/', ' ');
            converted = converted.replace('{', ' ');
            converted = converted.replace('}', ' ');
            converted = converted.replace('"', ' ');
            // Fields are read by position: 1 is the question, 2 to 5 the four options and 6 the
            // correct number; field 0 is not shown. Commas inside a value must arrive as "@@" and
            // are restored only after this split.
            separated2 = converted.split(",");
            try {
                // String.split never yields null elements, so this holds whenever index 1 exists;
                // a shorter reply throws ArrayIndexOutOfBoundsException instead, which reaches the
                // catch below.
                if (separated2[1] != null){
                    separated2[1] = separated2[1].replace("@@",",");
                    TextView txtQuestion =  (TextView) findViewById(R.id.txtQuestion);
                    // Only the text between the first and second colon is kept, so a colon inside
                    // the text must arrive as "$$" and is restored below. The two other
                    // replacements turn the "u0027" and "u0026" left after backslashes were
                    // blanked into an apostrophe and an ampersand.
                    String[] SetQ = separated2[1].split(":");
                    txtQuestion.setText(SetQ[1]);
                    String HideQ = txtQuestion.getText().toString();
                    HideQ = HideQ.replace("$$", ":");
                    HideQ = HideQ.replace("u0027","'");
                    HideQ = HideQ.replace("u0026", "&");
                    txtQuestion.setText(HideQ);
                    // The same steps for option one; options two to four below repeat them on
                    // fields 3 to 5.
                    separated2[2] = separated2[2].replace("@@",",");
                    RadioButton radioAnswer1 =  (RadioButton) findViewById(R.id.radioButton1);
                    String[] SetR1 = separated2[2].split(":");
                    radioAnswer1.setText(SetR1[1]);
                    String HideA1 = radioAnswer1.getText().toString();
                    HideA1 = HideA1.replace("$$", ":");
                    HideA1 = HideA1.replace("u0027","'");
                    HideA1 = HideA1.replace("u0026", "&");
                    radioAnswer1.setText((HideA1));
                    separated2[3] = separated2[3].replace("@@",",");
                    RadioButton radioAnswer2 =  (RadioButton) findViewById(R.id.radioButton2);
                    String[] SetR2 = separated2[3].split(":");
                    radioAnswer2.setText(SetR2[1]);
                    String HideA2 = radioAnswer2.getText().toString();
                    HideA2 = HideA2.replace("$$", ":");
                    HideA2 = HideA2.replace("u0027","'");
                    HideA2 = HideA2.replace("u0026", "&");
                    radioAnswer2.setText((HideA2));
                    separated2[4] = separated2[4].replace("@@",",");
                    RadioButton radioAnswer3 =  (RadioButton) findViewById(R.id.radioButton3);
                    String[] SetR3 = separated2[4].split(":");
                    radioAnswer3.setText(SetR3[1]);
                    String HideA3 = radioAnswer3.getText().toString();
                    HideA3 = HideA3.replace("$$", ":");
                    HideA3 = HideA3.replace("u0027","'");
                    HideA3 = HideA3.replace("u0026", "&");
                    radioAnswer3.setText((HideA3));
                    separated2[5] = separated2[5].replace("@@",",");
                    RadioButton radioAnswer4 =  (RadioButton) findViewById(R.id.radioButton4);
                    String[] SetR4 = separated2[5].split(":");
                    radioAnswer4.setText(SetR4[1]);
                    String HideA4 = radioAnswer4.getText().toString();
                    HideA4 = HideA4.replace("$$", ":");
                    HideA4 = HideA4.replace("u0027","'");
                    HideA4 = HideA4.replace("u0026", "&");
                    radioAnswer4.setText((HideA4));
                    TextView txtHidden =  (TextView) findViewById(R.id.txtHidden);
                    // The correct number goes to the hidden view the lock-in button checks; unlike
                    // the visible fields it gets no "$$" or escape replacement.
                    String[] Res = separated2[6].split(":");
                    txtHidden.setText(Res[1]);
                }
            }catch (Exception e) {
                // Handle exception
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Question.this);
                dlgAlert.setMessage("Please check your network connectivity. If you are using old version of software please update.");
                dlgAlert.setTitle("OOPS!!!");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                // Replaces the "OK" button set just above, so the only button shown is this one,
                // which opens Logout.
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Question.this, Logout.class);
                                startActivity(intent);
                            }
                        });
                dlgAlert.create().show();
            }


            // Started after the parse whether it worked or not: 45 seconds, ticking once a second.
            timer = new CountDownTimer(45000, 1000) {
                public void onTick(long millisUntilFinished) {
                    TextView mTextField = (TextView) findViewById(R.id.mTextField);
                    // Whole seconds left, rounded down, so 44999 ms shows 44.
                    mTextField.setText("Time remaining: " + millisUntilFinished / 1000);
                }

                // Reached only if no answer cancelled the timer; the dialog cannot be dismissed
                // except through its button, which opens Logout.
                public void onFinish() {
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Question.this);
                    dlgAlert.setMessage("OOPS!!! You haven't answered within time.");
                    dlgAlert.setTitle("Game Lost");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(false);
                    dlgAlert.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Question.this, Logout.class);
                                    startActivity(intent);
                                }
                            });
                    dlgAlert.create().show();
                }
            }.start();
        }
    }

    // Identify which advertisement to show
    public void loadAds() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.question_ad_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;
        // is_testing is a string resource compared with "true"; when it matches, the request is
        // marked as coming from the emulator and the configured test device.
        if (getString(R.string.is_testing).equals("true")) {
            adRequest = new AdRequest.Builder().
                    addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                    addTestDevice(getString(R.string.testing_device_id)).
                    build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        // The same request object is used for the banner and the interstitial.
        mAdView.loadAd(adRequest);
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // Does nothing while the ad is still loading or if it failed.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed so the user cannot return to an earlier screen mid-game.
        Toast.makeText(getApplicationContext(),"Sorry!!! You can not go back.", Toast.LENGTH_LONG).show();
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

    @Override
    protected void onDestroy() {
        // Cancelling keeps ticks from touching views of a destroyed activity and stops the
        // time-out dialog from appearing afterwards.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        // onRestart runs when the activity returns after being stopped, for example after the user
        // left the app; the dialog forces a fresh question.
        super.onRestart();
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage("Due to inactivity of the application, Question given to you is replaced with another one.");
        dlgAlert.setTitle("Inactivity");
        dlgAlert.setPositiveButton("OK", null);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing and restarting with the same intent recreates the screen, so
                        // onCreate fetches a new question and starts a new timer.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                });
        dlgAlert.create().show();
    }
}
