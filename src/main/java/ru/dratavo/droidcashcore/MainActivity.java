package ru.dratavo.droidcashcore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the log screen and the receipts screen together.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
