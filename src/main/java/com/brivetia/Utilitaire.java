package com.brivetia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.Socketmanager;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.stock_online_item;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Evoucher_PDV.model.topUp;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatting, search filters and printing helpers shared by the screens. The no-argument
 * constructor has no context; T2I needs none, printPhotoWithRes needs the one given to
 * Utilitaire(Context). That constructor only stores the reference, since it runs in field
 * initializers before the activity is attached.
 */
public class Utilitaire {

	private static final String TAG_TOUS = "Tous";
	private static final String TAG_VOUCHER = "VOUCHER";
	private static final String TAG_TOPUP_RECHARGEMENT = "TOPUP_RECHARGEMENT";
	private static final String TAG_TOPUP_PF = "TOPUP_PF";
	private static final Pattern NOMBRE = Pattern.compile("(-?)(\\d+)([.,]\\d+)?");

	Context context;

	public Utilitaire() {
	}

	public Utilitaire(Context context) {
		this.context = context;
	}

	/**
	 * Groups the integer part by thousands with a space: "1234567.50" gives "1 234 567.50".
	 * Anything that is not a number is returned unchanged.
	 */
	public String separationParMilliers(String montant) {
		Matcher m = NOMBRE.matcher(montant.trim());
		if (!m.matches()) {
			return montant;
		}
		String entier = m.group(2);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < entier.length(); i++) {
			if (i > 0 && (entier.length() - i) % 3 == 0) {
				sb.append(' ');
			}
			sb.append(entier.charAt(i));
		}
		return m.group(1) + sb + (m.group(3) == null ? "" : m.group(3));
	}

	/**
	 * Drops the leading zeros of a phone number and groups its digits by two from the right:
	 * "00555123456" gives "5 55 12 34 56" (TopUp puts the "0" back in front). Input that is not
	 * made of digits is returned unchanged.
	 */
	public String separationParCentaines(String numero, char separateur) {
		String chiffres;
		try {
			chiffres = new BigInteger(numero).toString();
		} catch (NumberFormatException e) {
			return numero;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chiffres.length(); i++) {
			if (i > 0 && (chiffres.length() - i) % 2 == 0) {
				sb.append(separateur);
			}
			sb.append(chiffres.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * Category of a catalogue product, from its name: a name containing "TOPUP_PF" is a bill
	 * payment (DIST_TOPUP_PF_OOREDOO_FACTURE), another name containing "TOPUP" is an electronic
	 * top-up (DIST_TOPUP_OOREDOO_FLEXY), and everything else is a voucher (DIST_OOREDOO_100).
	 */
	public String getProductCategorie(String nameProduct) {
		String nom = nameProduct.toUpperCase();
		if (nom.contains(TAG_TOPUP_PF)) {
			return TAG_TOPUP_PF;
		} else if (nom.contains("TOPUP")) {
			return TAG_TOPUP_RECHARGEMENT;
		}
		return TAG_VOUCHER;
	}

	/** Items whose product name contains the operator; "Tous" keeps them all. */
	public List<stock_online_item> resultSearchSpinnerOnline(List<stock_online_item> items, String operateur) {
		if (operateur.equals(TAG_TOUS)) {
			return new ArrayList<stock_online_item>(items);
		}
		return resultSearchOnline(items, operateur);
	}

	/** Items whose product name contains the text, ignoring case; "" keeps them all. */
	public List<stock_online_item> resultSearchOnline(List<stock_online_item> items, String texte) {
		List<stock_online_item> result = new ArrayList<stock_online_item>();
		for (stock_online_item item : items) {
			if (contient(item.getNom_produit(), texte)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * [0] the stocks, [1] the products whose name contains the operator ("Tous" keeps all). The
	 * stocks kept are those of the products kept.
	 */
	public ArrayList<List> resultSearchSpinner(List<stock_tpe> stocks, List<produit> produits, String operateur) {
		if (operateur.equals(TAG_TOUS)) {
			ArrayList<List> result = new ArrayList<List>();
			result.add(new ArrayList<stock_tpe>(stocks));
			result.add(new ArrayList<produit>(produits));
			return result;
		}
		return resultSearch(stocks, produits, operateur);
	}

	/** Same shape as resultSearchSpinner, keeping the products whose name contains the text. */
	public ArrayList<List> resultSearch(List<stock_tpe> stocks, List<produit> produits, String texte) {
		List<produit> prods = new ArrayList<produit>();
		List<stock_tpe> stks = new ArrayList<stock_tpe>();
		for (produit p : produits) {
			if (contient(p.getNAME_PRODUIT(), texte)) {
				prods.add(p);
			}
		}
		for (stock_tpe s : stocks) {
			for (produit p : prods) {
				if (p.getID_PRODUIT().equals(s.getID_PRODUIT())) {
					stks.add(s);
					break;
				}
			}
		}
		ArrayList<List> result = new ArrayList<List>();
		result.add(stks);
		result.add(prods);
		return result;
	}

	/** The newest top-ups of the status ("Tous" for all), at most limit of them. */
	public List<topUp> topUpResultSearchSpinner(Context ctx, String statut, int limit) {
		DatabaseHelper db = new DatabaseHelper(ctx);
		List<topUp> result = db.getTopupByStatuWithLimit(statut, limit);
		db.close();
		return result;
	}

	/**
	 * Top-ups whose phone number (spaces ignored), amount or date contains the text; "" keeps
	 * them all.
	 */
	public List<topUp> topUpResultSearch(List<topUp> topups, String texte) {
		String recherche = texte.replace(" ", "");
		List<topUp> result = new ArrayList<topUp>();
		for (topUp t : topups) {
			if (contient(String.valueOf(t.getPhoneNumber()).replace(" ", ""), recherche)
					|| contient(String.valueOf(t.getAmount()), recherche)
					|| contient(String.valueOf(t.getDateTopup()), texte)) {
				result.add(t);
			}
		}
		return result;
	}

	private boolean contient(String valeur, String texte) {
		return valeur != null && valeur.toLowerCase().contains(texte.toLowerCase());
	}

	/** The text in black, size 45, on a white bitmap, for the external printer. */
	public Bitmap T2I(String text) throws IOException {
		Paint mTextPaint = new Paint() {{
			setColor(Color.BLACK);
			setTextAlign(Paint.Align.LEFT);
			setTextSize(45.0f);
			setAntiAlias(true);
		}};

		Rect bounds = new Rect();
		mTextPaint.getTextBounds(text, 0, text.length(), bounds);
		Bitmap bmp = Bitmap.createBitmap(bounds.width() + 6, bounds.height() + 6, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		canvas.drawText(text, 0, 3 - bounds.top, mTextPaint);
		return bmp;
	}

	/** ESC/POS raster bytes of a drawable, like Socketmanager.printPhotoWithPath for a file. */
	public byte[] printPhotoWithRes(int drawableId) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableId);
		return Socketmanager.decodeBitmap(bmp);
	}
}
