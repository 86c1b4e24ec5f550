package com.lanrolia.manoj.makemymoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

// Game over: back to the home screen, with the game's screens cleared from the back stack
public class Logout extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Logout.this, MyActivity.class);
        // Clearing the task removes the game's screens, so Back from home leaves the app instead
        // of returning to a question.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
