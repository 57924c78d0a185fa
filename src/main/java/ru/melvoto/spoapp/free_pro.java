/*
 * Shows the activity_free_pro layout and sets its tol4 title to a fixed Russian heading.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class free_pro extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_pro);
        TextView mTolText = (TextView) findViewById(R.id.tol4);
        mTolText.setText("Работа в РИГЛА");


    }



}
