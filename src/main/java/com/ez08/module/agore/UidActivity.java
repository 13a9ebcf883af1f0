/*
 * Reads a uid typed into a text field and starts the chat activity with it.
 */
package com.ez08.module.agore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class UidActivity extends AppCompatActivity {
    EditText user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void begin(View view){
        if(user.getText()!=null) {
            // Empty or non-numeric text starts nothing.
            int uid;
            try {
                // A value outside the int range, such as 3000000000, also throws and starts
                // nothing, while a sign as in "-5" parses.
                uid = Integer.parseInt(user.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            Intent i = new Intent(this,AgeroChatActivity.class);
            // The uid is stored as an int extra, so the receiving side has to read it with an int
            // getter.
            i.putExtra("uid",uid);
            startActivity(i);
        }
    }
}
