/*
 * Dialog that changes the stored validation code (record 1) and switches whether top-ups ask for a
 * code. The user enters the current code and either a new code twice, or ticks the checkbox, which
 * disables and clears the new-code fields and sets useCode to "false". On confirm, onClick checks
 * lengths and compares the current code with the database; modifierCodeValidation then writes the
 * code and flag, shows or hides the TopUp screen's static code layout, sets the amount field's
 * keyboard action and dismisses the dialog.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.ValidationCode;
import com.brivetia.Evoucher_PDV.model.configuration;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreateTopupPWCustomDialog extends Dialog implements
        View.OnClickListener {
    public static ArrayList array = new ArrayList<>();
    ProgressDialog dialogWait;
    EditText  oldCode,newCode,confirmNewCode;
    CheckBox checkBox;
    AlertDialog alertDialog;
    ArrayList<ArrayList<String>> ListeTuple;
    public Dialog d;
    public TextView tv;
    public Activity Ctx;
     public String title,value;
    public Button yes, cancel;
   /**
    * Kept as the string "true" or "false" and stored as-is in the ValidationCode record; "false"
    * means no code is asked for at top-up.
    */
   String vendorName,vendorId,useCode="true";
    SharedPreferences perfs;
    SharedPreferences.Editor editor;
    public JSONObject json;
    String myJSON;

    public CreateTopupPWCustomDialog(Activity a) {
        super(a);
        this.Ctx = a;

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which Android requires
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelable off, back and outside touches do not close the dialog; in this class it
        // is closed only by dismiss in modifierCodeValidation.
        setCancelable(false);
        setContentView(R.layout.create_vc_costum_dialog);
        DatabaseHelper db = new DatabaseHelper(Ctx);
        // Vendor name and id come from configuration record 1, read once when the dialog is
        // created.
        configuration config=db.get_Configuration(1);
          vendorName=config.getName_vendor();
        vendorId=String.valueOf(config.getID_COMMERCANT());
        db.close();
        oldCode= (EditText) findViewById(R.id.currentCode);
        newCode= (EditText) findViewById(R.id.newCode);
        confirmNewCode= (EditText) findViewById(R.id.confirmeCode);
        checkBox= (CheckBox) findViewById(R.id.useIdVendor);
        // Every toggle clears both new-code fields, so text typed before ticking never reaches the
        // equality check.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (checkBox.isChecked()){
                    useCode="false";
                    newCode.setEnabled(false);
                    confirmNewCode.setEnabled(false);
                    newCode.setText("");
                    confirmNewCode.setText("");
                }else {
                    useCode="true";
                    newCode.setEnabled(true);
                    confirmNewCode.setEnabled(true);
                    newCode.setText("");
                    confirmNewCode.setText("");
                }
            }
        });
        yes = (Button) findViewById(R.id.btn_yes);
        yes.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // One helper serves the whole click and is closed after the switch, including when
        // validation fails.
        DatabaseHelper db=new DatabaseHelper(Ctx);


        switch (v.getId()) {
            case R.id.btn_yes:
                // Because & binds tighter than |, this is: old code shorter than 4, or (new code
                // shorter than 4 and box unticked), or (confirmation shorter than 4 and box
                // unticked); true means the input is rejected. Example: old "1234", box ticked,
                // empty new fields gives false and continues, while old "123" gives true whatever
                // else is entered.
                boolean valide = oldCode.getText().toString().length() <
                        4 | (newCode.getText().toString().length() < 4 & !checkBox.isChecked()) |confirmNewCode.getText().toString().length() < 4 & !checkBox.isChecked();
                if (valide) {

                    Toast.makeText(this.getContext(), "Veuillez vérifier vos informations (le code doit contenir 4 chiffres)", Toast.LENGTH_LONG).show();
                }else {
                    // The current code must match validation record 1 exactly before anything is
                    // written.
                    if (!oldCode.getText().toString().equals(db.Get_ValidatingCode(1).getValidationCode())){
                        oldCode.setError("Le code introduit n'est pas le code actuel");
                    }else {
                        // With the box ticked both new-code fields are empty, so this comparison
                        // passes and the else branch below runs.
                        if (newCode.getText().toString().equals(confirmNewCode.getText().toString())) {
                            if (useCode.equals("true")) {
                                modifierCodeValidation(newCode.getText().toString());
                            } else {
                                // When the code is switched off, the existing code is written back
                                // unchanged, together with the new useCode flag.
                                modifierCodeValidation(oldCode.getText().toString());
                            }
                        }else {
                            newCode.setError("Les codes ne sont pas identiques");
                            confirmNewCode.setError("Les codes ne sont pas identiques");
                        }
                    }
                }

                break;

        }
        db.close();

    }
    /**
     * Overwrites validation record 1 with the given code and the current useCode value, then
     * updates the TopUp screen through its static fields, which must already be set when this
     * runs.
     */
    public void modifierCodeValidation(String codeValidation){

        ValidationCode vc=new ValidationCode(1,codeValidation,useCode);
        DatabaseHelper dbhelper=new DatabaseHelper(Ctx);
                dbhelper.updateValidatingCode(vc);
        dbhelper.close();

        Ctx.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(CreateTopupPWCustomDialog.this.getContext(), "Code de validation modifié", Toast.LENGTH_LONG).show();
            }});

        if (useCode.equals("true")) {
            TopUp.ll.setVisibility(View.VISIBLE);
        }else {
            TopUp.ll.setVisibility(View.INVISIBLE);
        }
        // The keyboard action follows the layout's visibility: with the code field hidden, the
        // amount field is the last input and gets Done, otherwise Next.
        if (TopUp.ll.getVisibility()== View.INVISIBLE){
            TopUp.montant.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }else {
            TopUp.montant.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        dismiss();
    }
    /**
     * Installs a filter that allows only a partial dotted quad with at most four parts of 1 to 3
     * digits, each at most 255. For example, typing toward "192.168.1" is accepted, while "300" or
     * "1..2" is refused.
     */
    public void inputFiltre(EditText editTxxt){
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Edits that only delete text (end == start) are let through unchecked.
                if (end > start) {

                    String destTxt = dest.toString();
                    // The filter checks the text as it would look after the edit, by splicing the
                    // new characters between the kept prefix and suffix.
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    if (!resultingTxt.matches ("^\\d{1,3}(\\." +
                            "(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        // Returning "" drops the typed characters; returning null below keeps the
                        // edit unchanged.
                        return "";
                    } else {
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }
        };
        editTxxt.setFilters(filters);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
