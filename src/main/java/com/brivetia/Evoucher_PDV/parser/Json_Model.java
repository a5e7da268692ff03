/*
 * Wraps a JSON array under a named key, parses a JSON string back to the array under that key, and
 * joins a Vector of JSONObjects into one array, all with org.json. Each call replaces the shared
 * jArray or jObject fields, so the getters return whatever the latest call built.
 */
package com.brivetia.Evoucher_PDV.parser;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_Model 
{
	private static  final String LOG = Json_Model.class.getName();


	private JSONArray 	jArray;
	private JSONObject 	jObject;


	public Json_Model() {}
	
	public JSONObject Build_Json_File_Model_Simple(JSONArray jare,String TAG) throws JSONException
	{
		
		jObject = new JSONObject();	
		jObject.put(TAG, jare);	
		
		return getjObject();
	}

	public JSONArray  Decompile_Json_File(String JsonObjectStr, String TAG)
	{
		 
 
		// Both fields are reset first, so malformed text or a missing key yields an empty array
		// rather than a result from an earlier call.
		jArray = new JSONArray();	
		jObject	= new JSONObject();		
		try 
		{
			jObject = new JSONObject(JsonObjectStr);
			
			if(jObject.has(TAG))
			{
				setjArray(jObject.getJSONArray(TAG));
				Log.e(LOG, "###########################  parsing jsonarray");	
			}
			 
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG, "########################### Erreur parsing jsonarray");	
		}
		
		return getjArray();
	}
	
	public JSONArray Build_Json_File_Model_MultiObjects(Vector jSonObject_Vector)
	{
		jArray = new JSONArray();		
		for(int i=0; i<jSonObject_Vector.size(); i++ )
		{
			// Each element is cast to JSONObject, so any other element type throws
			// ClassCastException; an empty Vector gives an empty array.
			jArray.put((JSONObject )jSonObject_Vector.elementAt(i));
		}
 
		return getjArray();
	}
	
	
	
	public JSONArray getjArray() {
		return jArray;
	}

	public void setjArray(JSONArray jArray) {
		this.jArray = jArray;
	}

	public JSONObject getjObject() {
		return jObject;
	}


	public void setjObject(JSONObject jObject) {
		this.jObject = jObject;
	}
	
	

}
