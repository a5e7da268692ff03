/*
 * Shows the sales screen as a tab host whose added tab, "Online", hosts the vente_OHligne
 * activity. When it is destroyed while PmrtReceiver.printerJustPluged is set, it clears the flag
 * and starts itself again.
 */
package com.brivetia.Evoucher_PDV;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class Ventes extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ventes_layout);
		TabHost tabHost = getTabHost();

		// Tab for Photos
		TabHost.TabSpec photospec = tabHost.newTabSpec("Groupé");
		// setting Title and Icon for the Tab
		photospec.setIndicator("Groupé",
				getResources().getDrawable(R.drawable.icon_photos_tab));
		Intent photosIntent = new Intent(this, vente_OHligne.class);
		photospec.setContent(photosIntent);

		// Tab for Songs
		TabHost.TabSpec songspec = tabHost.newTabSpec("Online");
		songspec.setIndicator("Online",
				getResources().getDrawable(R.drawable.icon_songs_tab));
		Intent songsIntent = new Intent(this, vente_OHligne.class);
		songspec.setContent(songsIntent);

		tabHost.addTab(songspec);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The flag is cleared before startActivity, so the relaunched Ventes does not restart
		// again on its own destroy.
		if(PmrtReceiver.printerJustPluged) {
            Intent i = new Intent(
                    getApplicationContext(),
					Ventes.class);
            PmrtReceiver.printerJustPluged = false;
            startActivity(i);
        }
		
	}

}
