/*
 * Start screen that checks today's plays before a game. On Play, the newest play row is read from
 * the local database. With no play recorded today, the server is asked whether this uid may play.
 * A count of exactly 30 shows a daily-limit dialog. Any other count sends the player to ExtraLife.
 * A "true" server reply adds today's play, resets questionNum and opens Question; any other reply
 * shows the limit dialog, which leads to Logout.
 */
package com.lanrolia.manoj.makemymoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Instructions extends Activity {

    /**
     * The same preferences name as the extra-life screens, so uid and questionNum are shared with
     * them.
     */
    public static final String MYPREFS = "MMMPref";
    public DBAdapter db;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        db = new DBAdapter(this);
        addListenerOnButton();
    }

    public void addListenerOnButton() {

        final Button button = (Button) findViewById(R.id.btnPlay);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                db.open();
                // The query result decides which path to take; the database is closed right after
                // this read.
                Cursor c = db.getPlayRecord();
                db.close();
                int currentPlay = 0;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String currentDate = sdf.format(new Date());
                if (c != null) {
                    if(c.getCount() > 0) {
                        String play_date = c.getString(1);
                        // Only a row dated today counts. A row from an earlier day leaves
                        // currentPlay at 0, the same as an empty table.
                        if (play_date.equalsIgnoreCase(currentDate)) {
                            currentPlay = c.getInt(2);
                        }
                    }
                }

                // Three paths follow: 0 plays today asks the server, exactly 30 shows the limit
                // dialog, and any other count, for example 5, opens ExtraLife.
                if(currentPlay == 0) {
                    AsyncCallWS aws = new AsyncCallWS();
                    aws.execute("aa");
                } else if (currentPlay == 30) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Instructions.this);
                    dlgAlert.setMessage("OOPS!!! You have reached the limit of extra lifes.");
                    dlgAlert.setTitle("Enough for the day");
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(false);
                    // This call replaces the "OK" button set just above, so Ok opens Logout, and
                    // the dialog cannot be dismissed any other way.
                    dlgAlert.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Instructions.this, Logout.class);
                                    startActivity(intent);

                                }
                            });
                    dlgAlert.create().show();
                } else {
                    Intent intent = new Intent(Instructions.this, ExtraLife.class);
                    startActivity(intent);
                }
            }

        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.instructions, menu);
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
     * Works like the task in ExtraLife2: a spinner is shown, a GET with uid is sent to
     * EligibleForNextGame, and the first "@@@"-separated part of the reply decides what happens
     * next.
     */
    private class AsyncCallWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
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
            progressDialog = new ProgressDialog(Instructions.this);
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
            // For example, "true@@@x" starts the game, while null or "false" shows the limit
            // dialog.
            String[] separated = (responseString == null ? "false" : responseString).split("@@@");
            if (separated[0].equals("true")) {
                // Records today's first play through createPlay, so the next press here reads a
                // count of 1 and goes to ExtraLife.
                db.open();
                db.createPlay();
                db.close();
                SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putInt("questionNum", 0);
                editor.apply();
                Intent intent = new Intent(Instructions.this, Question.class);
                startActivity(intent);
            } else {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Instructions.this);
                dlgAlert.setMessage("OOPS!!! You have reached the limit of extra lifes.");
                dlgAlert.setTitle("Enough for the day");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                // The later listener replaces the first button, so pressing Ok leads to Logout.
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Instructions.this, Logout.class);
                                startActivity(intent);

                            }
                        });
                dlgAlert.create().show();
            }
        }
    }
}
