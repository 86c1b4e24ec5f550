/*
 * Collects name, email, mobile and country, checks them on the device and registers the user with
 * the web service. onCreate first sends an account marked inactive to Verification, then fills the
 * country list and wires the register button. The button runs three checks in turn and, only when
 * all pass, starts AsyncCallWS, which sends the form as GET parameters. onPostExecute treats a
 * first reply field other than "0" as the new user id: savePreferences stores it with the form
 * values in "MMMPref", and a dialog leads on to Instructions.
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
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class Register extends ActionBarActivity {
    /**
     * Same preference file name as in Question and Result, which read the uid saved here.
     */
    public static final String MYPREFS = "MMMPref" ;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Runs before the rest of setup; startActivity does not finish this screen, so the form is
        // still built and remains behind Verification.
        loadPreferences();
        fillDropdown();
        addListenerOnButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    public void fillDropdown(){
        Spinner dropdown = (Spinner)findViewById(R.id.ddlCountry);
        // Only these two names are offered; the country id sent and saved is derived from the
        // selected one.
        String[] items = new String[]{"Australia", "India"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
    }

    public void addListenerOnButton() {
        Button button = (Button) findViewById(R.id.btnRegister);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order email, mobile, name; only the first failure is reported,
                // and the request starts only when all three pass.
                if (!isValidEmail(((EditText)findViewById(R.id.txtEmail)).getText())){
                    Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
                } else{
                    if (!isValidPhone(((EditText)findViewById(R.id.txtMobile)).getText())){
                        Toast.makeText(getApplicationContext(), "Invalid mobile number", Toast.LENGTH_SHORT).show();
                    } else{
                        if (!isValidName(((EditText)findViewById(R.id.txtName)).getText())){
                            Toast.makeText(getApplicationContext(), "Invalid name", Toast.LENGTH_SHORT).show();
                        } else{
                            AsyncCallWS aws = new AsyncCallWS();
                            aws.execute("test");
                        }
                    }
                }
            }
        });
    }

    private boolean isValidEmail(CharSequence target) {
        // Empty text fails before the platform's EMAIL_ADDRESS pattern is tried, and that pattern
        // must match the whole text.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean isValidPhone(CharSequence target){
        // Needs exactly 10 characters that also match the platform's PHONE pattern; "9876543210"
        // passes, while "+61 412 345" has 11 characters and fails.
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches() && target.length() == 10;
    }

    private boolean isValidName(CharSequence target){
        // Any name of three or more characters passes: "Al" fails, "Ann" passes.
        return !TextUtils.isEmpty(target) && target.length() > 2;
    }

    // Sends an unverified account to the verification screen
    public void loadPreferences() {
        SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS,
                Activity.MODE_PRIVATE);
        // Only the exact string "false" redirects; a missing key gives "" and the form stays.
        if (mySharedPreferences.getString("active", "").equals("false")) {
            Intent intent = new Intent(this, Verification.class);
            startActivity(intent);
        }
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
     * Called from onPostExecute with the id from the reply; it reads the form views again, so what
     * is saved is what the fields hold when the reply arrives.
     */
    protected void savePreferences(String uid) {
        SharedPreferences mySharedPreferences = getSharedPreferences(MYPREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("email",((EditText)findViewById(R.id.txtEmail)).getText().toString());
        editor.putString("mobile",((EditText)findViewById(R.id.txtMobile)).getText().toString());
        editor.putString("name", ((EditText)findViewById(R.id.txtName)).getText().toString());
        // Marks the account active, so loadPreferences no longer sends the user to Verification.
        editor.putString("active","true");
        editor.putString("uid", uid);
        // Stores the same country id that doInBackground sends to the server for this selection.
        if (((Spinner)findViewById(R.id.ddlCountry)).getSelectedItem().toString() == "Australia"){
            editor.putString("countryid", "3");
        } else {
            editor.putString("countryid", "2");
        }
        // commit writes synchronously, so the uid is stored before the success dialog appears and
        // the user moves on to play.
        editor.commit();
    }

    private class AsyncCallWS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Sends the form values, a fixed os value of "1" and the country id to the Register
            // endpoint.
            RestClient client = new RestClient(getString(R.string.connection_url)+"Register");
            client.AddParam("fullname", ((EditText)findViewById(R.id.txtName)).getText().toString());
            client.AddParam("email",((EditText)findViewById(R.id.txtEmail)).getText().toString());
            client.AddParam("mobile",((EditText)findViewById(R.id.txtMobile)).getText().toString());
            client.AddParam("os", "1");
            if (((Spinner)findViewById(R.id.ddlCountry)).getSelectedItem().toString() == "Australia"){
                client.AddParam("countryid", "3");
            } else {
                client.AddParam("countryid", "2");
            }
            try {
                // Any exception returns null, which onPostExecute treats like a "0" reply.
                client.Execute(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                return null;
            }
            return client.getResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog   = new ProgressDialog(Register.this);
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
            // null becomes "0", so a failed request and a refusal both reach the error dialog; any
            // other text before the first "@@@" is taken as the user id.
            String[] separated = (result == null ? "0" : result).split("@@@");
            if (!separated[0].equals("0")) {
                //save preferences
                savePreferences(separated[0]);
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Register.this);
                dlgAlert.setMessage("Registered successfully. Now you can start playing.");
                dlgAlert.setTitle("Info");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                // Replaces the "OK" button set above; pressing it opens Instructions without
                // finishing this screen.
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Register.this, Instructions.class);
                                startActivity(intent);
                            }
                        });
                dlgAlert.create().show();
            } else {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Register.this);
                dlgAlert.setMessage("Unable to register your account. Please verify details.");
                dlgAlert.setTitle("Error");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                // The listener does nothing, so the dialog just closes and the form stays filled
                // for another try.
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dlgAlert.create().show();
            }
        }
    }
}
