/*
 * Shows the dialer layout and lets other code set the text of its number field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

/**
 * The dialer tab: the number field that the other screens fill.
 */
public class ITelMobileDialerGUI extends Activity {
    private EditText numberField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_main);
        numberField = findViewById(R.id.number);
    }

    /**
     * numberField is found in onCreate, so this works only after the activity has been created.
     */
    public void setNumber(String number) {
        numberField.setText(number);
    }
}
