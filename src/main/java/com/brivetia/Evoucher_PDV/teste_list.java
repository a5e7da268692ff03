/*
 * Shows the prod_list_text layout and makes the image mob1000 show a short toast when tapped.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class teste_list extends Activity {
	private static Context context;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prod_list_text);


		ImageView buttonLA = (ImageView) findViewById(R.id.mob1000);
		// The toast uses the application context and the short duration.
		buttonLA.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Toast t = Toast.makeText(getApplicationContext(), "it's work perfectly ", Toast.LENGTH_SHORT);
				t.show();
			}});

	}

}
