/*
 * Shows stored contacts as an expandable list and hands a picked phone number back to the calling
 * activity. On creation every contact is read from the database, and prepareListData turns it into
 * two parallel structures: contact names as group headers and, per name, a list of that contact's
 * phone numbers as children. Tapping a number returns it as the "phone" extra with RESULT_OK and
 * closes the screen. The add button opens ContactAddActivity, and a successful return rebuilds
 * both structures from the database and pushes them into the existing adapter.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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

public class ContactListActivity extends AppCompatActivity {
    ArrayList<ArrayList<String>> array;
    public ListView lv;
    private TextView tv;
    RadioButton ck1;
    TextView SongName;    Button confirm;    Button cancel;
    SharedPreferences perfs;    SharedPreferences.Editor editor;
    String selectedOfferId;    int selectedPosition;
    ContactListadapter listAdapter;    ExpandableListView expListView;
    /**
     * RESULT_ADDED is used as the request code passed to startActivityForResult, not as a result
     * code; onActivityResult matches on it.
     */
    String Item;    public int RESULT_ADDED=1;    List<Contacte> cl = new ArrayList<Contacte>();
       List<String> listDataHeader;    HashMap<String, List<String>> listDataChild;
    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        expListView=(ExpandableListView)findViewById(R.id.contactList);
        DatabaseHelper db = new DatabaseHelper(this);
        // The full contact list is copied out before the helper is closed, so the list can be
        // built without an open database.
        cl=db.Get_all_contacte();
        db.close();
        prepareListData(cl);        listAdapter=new ContactListadapter(this,listDataHeader,listDataChild);
        expListView.setAdapter(listAdapter);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The child at (groupPosition, childPosition) is the phone string itself, so the
                // caller receives the number directly; returning true marks the click as handled.
                Intent returnIntent=new Intent();
                returnIntent.putExtra("phone",(String)listAdapter.getChild(groupPosition, childPosition));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                return true;
            }
        });

        Button addc=(Button)findViewById(R.id.addContact);
        addc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ContactListActivity.this,ContactAddActivity.class);
                startActivityForResult(i,RESULT_ADDED);
            }
        });


    }
    /**
     * Rebuilds the headers and the map from scratch, so it must run before the adapter is created
     * or before setNewItems is called.
     */
    private void prepareListData(List<Contacte> list_contacte) {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        List<String> phone_array;
        for(int i=0;i<list_contacte.size();i++){
            listDataHeader.add(list_contacte.get(i).getContacteName());
            phone_array=new ArrayList<String>();
            // Empty phone slots are skipped; a contact with phones "0550", "" and "0661" gets the
            // children ["0550", "0661"], and one with no phones gets an empty child list.
            if(!list_contacte.get(i).getphone1().equals("")){
                phone_array.add(list_contacte.get(i).getphone1());}
            if(!list_contacte.get(i).getphone2().equals("")){
                phone_array.add(list_contacte.get(i).getphone2());}
            if(!list_contacte.get(i).getphone3().equals("")){
                phone_array.add(list_contacte.get(i).getphone3());}

            // The map is keyed by name, so when two contacts share a name, the later one's phone
            // list replaces the earlier one's, while the header list still holds the name twice.
            listDataChild.put(listDataHeader.get(i), phone_array);        }

    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the add screen reloads; a cancelled add leaves the shown
        // list as it was.
        if(requestCode==RESULT_ADDED&&resultCode==Activity.RESULT_OK){
            //UPDATE LIST
            cl=new ArrayList<Contacte>();
            listDataChild = new HashMap<String, List<String>>();
            listDataHeader = new ArrayList<>();
            DatabaseHelper db = new DatabaseHelper(this);
            cl=db.Get_all_contacte();
            db.close();
            // Shows the reloaded contact count as a short toast.
            Toast.makeText(ContactListActivity.this,cl.size()+"",Toast.LENGTH_SHORT).show();
            prepareListData(cl);
            // The same adapter instance receives the fresh headers and map instead of a new
            // adapter being attached.
            listAdapter.setNewItems(listDataHeader,listDataChild);        }
    }        }
