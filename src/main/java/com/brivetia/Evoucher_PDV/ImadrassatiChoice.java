/*
 * Activity for choosing a licence service: its button opens IMadrasati_products and finishes this
 * screen, and Back returns to service_choice_activity. When destroyed right after PmrtReceiver
 * reported a printer attach, it relaunches itself.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ImadrassatiChoice extends Activity {
    Typeface font ;
    boolean response=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_licences_activity);
        Button Imadrassati = (Button) findViewById(R.id.Imadrassati);

        Imadrassati.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), IMadrasati_products.class);
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), service_choice_activity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before relaunching, so one attach causes one restart; the new
        // instance sees false when it is later destroyed.
        if(PmrtReceiver.printerJustPluged){
            Intent i = new Intent(getApplicationContext(), ImadrassatiChoice.class);
            PmrtReceiver.printerJustPluged=false;
            startActivity(i);
        }
    }
}
