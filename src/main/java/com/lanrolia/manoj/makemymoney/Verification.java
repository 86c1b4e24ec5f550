/*
 * Completes sign-up by checking the emailed verification code. onCreate shows an info dialog and
 * wires the Verify button, which starts AsyncCallWS. That task sends the saved "email" preference
 * and the typed code to VerifyCode. A reply whose first "@@@" segment is anything other than "0"
 * is taken as the user id: savePreferences stores it with an "active" flag, and the Ok button
 * opens Instructions. A "0" reply or a failed request shows a failure dialog and keeps the user
 * here to retry.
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
import android.widget.EditText;

public class Verification extends ActionBarActivity {

    /**
     * Same file name the reward screens read "uid" from, so the id saved here reaches them.
     */
    public static final String MYPREFS = "MMMPref";

    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        // Shown every time onCreate runs, since nothing records that the message was already seen.
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage("You have registered successfully. Please enter verification code from your email.");
        dlgAlert.setTitle("Info");
        dlgAlert.setPositiveButton("OK", null);
        dlgAlert.setCancelable(false);
        // This later call replaces the "OK" button above; its empty listener just lets the dialog
        // close.
        dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        dlgAlert.create().show();

        addListenerOnButton();
    }

    public void addListenerOnButton() {

        Button button = (Button) findViewById(R.id.btnVerify);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // A fresh task per tap, as an AsyncTask runs only once; each tap sends a separate
                // request.
                AsyncCallWS aws = new AsyncCallWS();
                aws.execute("test");

            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.verification, menu);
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

    /**
     * Marks the account active and stores the id that other screens send as "uid"; commit writes
     * synchronously before returning.
     */
    protected void savePreferences(String uid)
    {

        SharedPreferences mySharedPreferences =getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putString("active", "true");
        editor.putString("uid", uid);
        editor.commit();

    }

    private class AsyncCallWS extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... param) {

            RestClient client = new RestClient(getString(R.string.connection_url)+"VerifyCode");

            SharedPreferences mySharedPreferences =getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);

            // The email is read from preferences rather than typed here; if it was never saved, an
            // empty string is sent.
            String email=mySharedPreferences.getString("email", "");
            String code= ((EditText)findViewById(R.id.txtCode)).getText().toString();

            client.AddParam("email", email);
            client.AddParam("code", code);

            try{
                client.Execute(RestClient.RequestMethod.GET);
            }catch(Exception e){
                return null;
            }

            String response = client.getResponse();

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Verification.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String response) {

            super.onPostExecute(response);
            progressDialog.dismiss();
            // A null reply becomes "0", so request errors take the failure path. For example,
            // "42@@@ok" gives "42", which is saved as the uid, while "0@@@x" fails.
            String[] separated = (response == null ? "0" : response).split("@@@");
            if(!separated[0].equals("0"))
            {
                // Saved before the dialog appears, so the id is stored even if the user never
                // presses Ok.
                savePreferences(separated[0]);
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Verification.this);
                dlgAlert.setMessage("Activation is successful. Now you can start playing.");
                dlgAlert.setTitle("Info");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // This screen is not finished, so it stays on the back stack under
                        // Instructions.
                        Intent intent = new Intent(Verification.this,Instructions.class);
                        startActivity(intent);
                    }
                });

                dlgAlert.create().show();
            }
            else
            {
                // Leaves the user on this screen to correct the code and tap Verify again.
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Verification.this);
                dlgAlert.setMessage("Activation failed. Please enter valid code.");
                dlgAlert.setTitle("Info");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dlgAlert.create().show();
            }

        }


    }

}
