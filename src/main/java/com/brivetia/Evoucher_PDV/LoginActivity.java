package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.session;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks the user name and password against the user table, records a session, loads the
 * distributor name used by every product lookup, then opens the home screen. The callers pass the
 * configuration status in the "conf_statut" extra, shown under the form.
 */
public class LoginActivity extends Activity {

	EditText username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		TextView confStatut = (TextView) findViewById(R.id.conf_statut);
		confStatut.setText(getIntent().getStringExtra("conf_statut"));

		Button login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String user = username.getText().toString();
				String pwd = password.getText().toString();
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());

				if (db.getAllUsers().contains(user + ":" + pwd)) {
					int idUser = db.get_userIdByName(user);
					db.ADD_session(new session(null, idUser, getDateTime(), null));
					db.initDistributorName();
					db.close();

					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(i);
					finish();
				} else {
					db.close();
					Toast.makeText(LoginActivity.this, "Nom d'utilisateur ou mot de passe incorrect",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return dateFormat.format(new Date());
	}
}
