/*
 * Form for a new contact with a name and up to three phone numbers. The done button checks that a
 * name and at least one number are present, that each number passes isConforme, and that the
 * database holds no matching contact. It then stores the numbers spaced by conformize and returns
 * RESULT_OK with "result" set to 1. Cancel finishes without setting a result.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.Contacte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactAddActivity extends AppCompatActivity {

    ArrayAdapter<String>adapteur;
    SharedPreferences.Editor editor;
    ArrayList<ArrayList<String>> array;
    Button confirm;
    RadioButton  ck1;
    DatabaseHelper db;
    public ListView lv;
    EditText phone1,phone2,phone3;
    ExpandableListView expListView;

    ContactListadapter listAdapter;
    SharedPreferences perfs;
    TextView SongName;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    String selectedOfferId;
    int selectedPosition;
    private TextView tv;
    String Item;
    EditText name;
    Button cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        name=(EditText)findViewById(R.id.nomContacte);
        phone1=(EditText)findViewById(R.id.phone1);
        phone2=(EditText)findViewById(R.id.phone2);
        phone3=(EditText)findViewById(R.id.phone3);
       Button cancel=(Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button done=(Button)findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // & binds tighter than |, so this reads as name empty OR all three numbers empty;
                // for example, a name with only phone2 filled passes.
                if(
                ( name.getText().toString().equals("") )
                | phone1.getText().toString().equals("")
                        & phone2.getText().toString().equals("")
                        & phone3.getText().toString().equals("")){
                    Toast.makeText(ContactAddActivity.this,"Infos manquantes",Toast.LENGTH_SHORT).show();
                }else {
                    // Empty numbers pass isConforme, so only filled fields are really checked; the
                    // non-short-circuit | tests all three.
                    if( !isConforme(phone1.getText().toString()) |
                            !isConforme(phone2.getText().toString()) |
                            !isConforme(phone3.getText().toString())){
                        Toast.makeText(ContactAddActivity.this,"Format du numéro incorrecte",Toast.LENGTH_SHORT).show();

                    } else {
                        // A fresh helper is opened for the lookup and closed on both branches
                        // before another is opened for the insert.
                        db=new DatabaseHelper(ContactAddActivity.this);

                        if( db.contactExists(name.getText().toString(),phone1.getText().toString(),phone2.getText().toString(),phone3.getText().toString())){
                            Toast.makeText(ContactAddActivity.this,"Nom du contacte ou numéro de tel existe déja",Toast.LENGTH_SHORT).show();
                            db.close();
                        }else{
                            db.close();
                            // Id 0 is passed for the new contact, and the stored numbers are the
                            // spaced forms from conformize.
                            Contacte c =new Contacte(0,name.getText().toString(),conformize(phone1.getText().toString()),conformize(phone2.getText().toString()),conformize(phone3.getText().toString()));
                            db=new DatabaseHelper(ContactAddActivity.this);
                            db.AddContacte(c);
                            db.close();
                            Toast.makeText(ContactAddActivity.this,"Contacte enregistré",Toast.LENGTH_SHORT).show();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result",1);
                            // The caller receives RESULT_OK and the "result" extra 1 only after a
                            // successful save.
                            setResult(RESULT_OK,returnIntent);
                            finish();
                        }
                    }
                }
            }
        });

    }



    // An empty number is accepted; otherwise 10 digits starting with 05, 06 or 07
    public boolean isConforme(String str){
        // For example, "0612345678" passes, "061234567" fails on length and "0812345678" fails on
        // prefix.
        if(    !str.equals("") &
                ((str.length()!=10 ) |
                !(str.startsWith("05")|str.startsWith("07")|str.startsWith("06")))
                ){
            return false;
        }

        return true;
    }

    /**
     * Inserts a space after each pair of characters except the final one. "0612345678" becomes "06
     * 12 34 56 78", an odd length such as "12345" gives "12 34 5", and an empty string stays
     * empty.
     */
    public String conformize(String str){
        String con="";
        if (str.equals("")){
            con="";
        }else {
            con=str.replaceAll("..(?!$)", "$0 ");
        }
        return  con;
    }


}
