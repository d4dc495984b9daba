/*
 * Shows a stored trip: onCreate loads the detail layout, then copies the ploc, dloc and ptime
 * strings from the MyPref preferences into their text views, leaving a view blank when its key is
 * missing.
 */
package com.dralara.cashcab.onetwoone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class DetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        // Read only at creation, so values written later show up only in a newly created activity.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        ((TextView) findViewById(R.id.ploc)).setText(pref.getString("ploc", ""));
        ((TextView) findViewById(R.id.dloc)).setText(pref.getString("dloc", ""));
        ((TextView) findViewById(R.id.ptime)).setText(pref.getString("ptime", ""));
    }
}
