/*
 * Lets the user pick one offer from TopUp.productsList and returns it to the calling activity. The
 * list is shown through Listadapter, whose selection fields are read when Ok is pressed and sent
 * back as "offerId" and "offerName" with RESULT_OK; Cancel returns RESULT_CANCELED with no extras.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class OperatorOfferActivity extends AppCompatActivity
{
    private TextView tv;
    public ListView lv;
    RadioButton ck1;
    Button confirm;
    Button cancel;
    ArrayAdapter<String> adapteur;

    ArrayList<ArrayList<String>> array;

    SharedPreferences perfs;
    SharedPreferences.Editor editor;
    String selectedOfferId;
    String Item;
    TextView SongName;
    int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_offer);

        lv=(ListView) findViewById(R.id.offerList);
        // Listadapter keeps TopUp.productsList by reference; the final local lets the Ok listener
        // read the adapter's selection at click time.
        final Listadapter Adapter=new Listadapter(this, TopUp.productsList);//adapteur de la list view
        lv.setAdapter(Adapter);
        registerForContextMenu(lv);//menu contextuel
        // Seeds the selection with the first product, matching the adapter's default
        // selectedPosition of 0, so pressing Ok without tapping returns the first offer instead of
        // null.
        if (!TopUp.productsList.isEmpty()) {
            Adapter.selectedProdId = TopUp.productsList.get(0).getID_PRODUIT().toString();
            Adapter.selectedProdName = TopUp.productsList.get(0).getNAME_PRODUIT().toString();
        }

        confirm = (Button) findViewById(R.id.Ok);
        confirm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // With an empty list Ok does nothing and the screen stays open, leaving Cancel or
                // Back as the way out.
                if (TopUp.productsList.size()!=0) {
                    String selectedOfferName = Adapter.selectedProdName;
                    selectedOfferId = Adapter.selectedProdId;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("offerId", selectedOfferId);
                    returnIntent.putExtra("offerName", selectedOfferName);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        cancel = (Button) findViewById(R.id.Cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }
}
