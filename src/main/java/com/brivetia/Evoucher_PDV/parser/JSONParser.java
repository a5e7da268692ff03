package com.brivetia.Evoucher_PDV.parser;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client HTTP du serveur : renvoie le corps brut de la réponse ("" si le serveur ne répond pas).
 * Le corps est lu en ISO-8859-1, les appelants refont le décodage UTF-8 là où il le faut.
 */
public class JSONParser {

	private static final String LOG = JSONParser.class.getName();
	private static final int TIME_OUT = 20000;

	public JSONParser() {}

	public String getJSONFromUrl(String url) {
		return request(url, null);
	}

	public String getstringOFromUrl(String url) {
		return request(url, null);
	}

	// Envoi du paquet de telecollecte (POST id_TPE / Telcollect_Packet)
	public String getstringOFromUrl2(String url, String idTpe, String packet) {
		try {
			String body = "id_TPE=" + URLEncoder.encode(idTpe, "UTF-8")
					+ "&Telcollect_Packet=" + URLEncoder.encode(packet, "UTF-8");
			return request(url, body);
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG, "Encodage : " + e);
			return "";
		}
	}

	private String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is == null) return "";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
			is.close();
			return out.toString("ISO-8859-1");
		} catch (IOException e) {
			Log.e(LOG, "Requete " + url + " : " + e);
			return "";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	// Les URL de l'application portent des espaces et des accents non encodés (ex. typeTransaction=commission apply)
	private static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 127 && "\"<>{}|\\^`".indexOf(c) < 0) {
				sb.append(c);
			} else {
				for (byte b : String.valueOf(c).getBytes("UTF-8")) sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}
}
