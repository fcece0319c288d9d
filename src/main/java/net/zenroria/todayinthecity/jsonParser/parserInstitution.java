/*
 * Turns a JSON array of institutions into institutionData objects and saves them through the
 * shared DataManager. beginParsing only builds the list. saveToDb then updates rows that equal a
 * stored institution when update is true and adds the rest, while dropRecords deletes every stored
 * institution. Missing string fields become empty strings and a missing institution_id becomes 0.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.institutionData;
import net.zenroria.todayinthecity.masterActivities.masterUpdateDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parserInstitution extends masterUpdateDatabase{
	Context mContext;
	private String TAG = "parserInstitution" ;

	public parserInstitution(Context context){		
		mContext = context;
	}

	public String stripHtml(String htmlText){
		return Html.fromHtml(htmlText).toString();
	}

	public void dropRecords(){
		DataManager dm = DataManager.getInstance(mContext);
		if (!dm.isOpen())
			dm.open();

		try {
			ArrayList<institutionData> allData = dm.getAll(institutionData.class);
			for (institutionData data : allData){
				// Any exception ends the deletion loop and is only logged.
				dm.delete(institutionData.class, data.getId());
			}
		} catch(Exception e){
			Log.d(TAG, "ya abalfazl");
		}
		dm.close();

	}

	/**
	 * Parses jsonArray into a list of institutions.
	 * @param jsonArray The JsonArray to parse
	 * @return The list of parsed institutions.
	 */
	public ArrayList<institutionData> beginParsing(JSONArray jsonArray){
		ArrayList<institutionData> allData = new ArrayList<institutionData> ();

		// Errors in one entry are caught within its iteration, so only that entry is dropped.
		for(int i = 0 ; i<jsonArray.length() ; i++ ) {
			try {
				JSONObject mData = null;		

				mData = jsonArray.getJSONObject(i);
				String institutionTitle = stripHtml( mData.isNull("title")?"":mData.getString("title"));
				String institutionAddress = stripHtml( mData.isNull("address")?"":mData.getString("address"));
				String institutionTEL = stripHtml( mData.isNull("tel")?"":mData.getString("tel"));
				String institutionSite = stripHtml( mData.isNull("site_url")?"":mData.getString("site_url"));
				String institutionImageName = stripHtml( mData.isNull("image_file_name")?"":mData.getString("image_file_name"));
				int institutionId = mData.isNull("institution_id")?0:mData.getInt("institution_id");

				// The image file name is prefixed with the image base URL from resources, so an
				// entry without an image still gets the base URL.
				allData.add(new institutionData(institutionId, institutionTitle, institutionSite, institutionTEL,
						institutionAddress, mContext.getString(R.string.URL_ImagePath)+institutionImageName));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return allData;
	}

	/**
	 * saves the parsed institutions to database.
	 * @param data The data to be saved
	 * @param update true = update records already in the database
	 */
	public void saveToDb(ArrayList<institutionData> data, Boolean update){
		DataManager dm = DataManager.getInstance(mContext);

		if (!dm.isOpen())
			dm.open();
		ArrayList<institutionData> allDb = dm.getAll(institutionData.class);

		for(int i = 0 ; i <data.size();i++){
			// Matching depends on institutionData.equals through contains and indexOf; with update
			// false every item is inserted.
			if(allDb.contains(data.get(i))& update) {
				institutionData mData = allDb.get(allDb.indexOf(data.get(i)));
				// Taking the stored id makes dm.update overwrite that row.
				data.get(i).setId(mData.getId());
				dm.update(data.get(i));	        	    	          	          
			}else {
				dm.add(data.get(i));
			}
			dm.commit();
			// Commits each item separately, then passes its index to sendToClass.
			sendToClass(i);
		}
		if (dm.isOpen())
			dm.close();
	}

}
