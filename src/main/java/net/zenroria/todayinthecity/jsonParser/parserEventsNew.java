/*
 * Turns a JSON array of events into eventDataNew objects and stores them through the shared
 * DataManager instance. beginParsing only builds the list in memory. saveToDb then writes that
 * list, matching existing rows through the entity's equals, while dropRecords deletes every stored
 * event. Each database method opens the DataManager when it is closed and closes it at the end.
 * Saving an already stored event with update on also deletes that event's type 2 category
 * connectors.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.eventDataNew;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.masterActivities.masterUpdateDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parserEventsNew extends masterUpdateDatabase{
	Context mContext;
	private String TAG = "parserEvents" ;

	public parserEventsNew(Context context){		
		mContext = context;
	}

	/**
	 * Html.fromHtml decodes entities and drops tags, so a field like "a &amp; <b>b</b>" becomes "a
	 * & b".
	 */
	public String stripHtml(String htmlText){
		return Html.fromHtml(htmlText).toString();
	}

	public void dropRecords(){
		DataManager dm = DataManager.getInstance(mContext);
		if (!dm.isOpen())
			dm.open();

		try {
			// Rows are deleted one by one by id; any exception stops the loop and is only logged,
			// leaving the remaining rows in place.
			ArrayList<eventDataNew> allData = dm.getAll(eventDataNew.class);
			for (eventDataNew data : allData){
				dm.delete(eventDataNew.class, data.getId());
			}
		} catch(Exception e){
			Log.d(TAG, "ya abalfazl");
		}
		dm.close();

	}

	/**
	 * Parses jsonArray into a list of events. Only entries with dates are kept.
	 * @param jsonArray The JsonArray to parse
	 * @return The list of parsed events.
	 */
	public ArrayList<eventDataNew> beginParsing(JSONArray jsonArray){
		ArrayList<eventDataNew> allData = new ArrayList<eventDataNew> ();

		// A failure on one entry is caught inside the loop, so only that entry is skipped.
		for(int i = 0 ; i<jsonArray.length() ; i++ ) {
			try {
				JSONObject mData = null;		

				mData = jsonArray.getJSONObject(i);
				String allDates = "";

				String eventTitle = stripHtml( mData.isNull("title")?"":mData.getString("title"));
				String eventTEL = stripHtml( mData.isNull("tel")?"":mData.getString("tel"));
				String eventShortDesc = stripHtml( mData.isNull("short_desc")?"":mData.getString("short_desc"));
				String eventLongDesc = stripHtml( mData.isNull("long_desc")?"":mData.getString("long_desc"));				
				// The poster name is appended to the image base URL from resources, so a null
				// poster leaves just the base URL.
				String eventImageName = mContext.getResources().getString(R.string.URL_ImagePath) + stripHtml( mData.isNull("poster_name")?"":mData.getString("poster_name"));
				String eventGalleryImages = stripHtml( mData.isNull("album_file_name")?"":mData.getString("album_file_name"));
				int eventId = mData.isNull("event_id")?0:mData.getInt("event_id");
				int institutionId = mData.isNull("institution_id")?0:mData.getInt("institution_id");
				int eventCategoryId = mData.isNull("category_id")?0:mData.getInt("category_id");
				int eventPlaceId = mData.isNull("place_id")?0:mData.getInt("place_id");
				// Price and discount are not read from the JSON and are always stored as 0.
				int eventPrice = 0;
				int eventDiscount = 0;

				// Events with a missing or null date array are not added to the result.
				if(mData.has("date")  && !mData.isNull("date")){
					JSONArray dateArray = (mData.getJSONArray("date"));


					for(int k = 0 ; k<dateArray.length() ; k++ ) {
						mData = dateArray.getJSONObject(k);

						String startDate = stripHtml( mData.isNull("start_date")?"":mData.getString("start_date"));
						String startTime = stripHtml( mData.isNull("start_time")?"":mData.getString("start_time"));
						String endTime = stripHtml( mData.isNull("end_time")?"":mData.getString("end_time"));						

						// Each date becomes start;start time;end time, with empty times replaced
						// by 00:00:00, and entries are joined by commas; e.g. (D1, 10:00:00,
						// empty) and (D2, empty, empty) give
						// D1;10:00:00;00:00:00,D2;00:00:00;00:00:00.
						allDates = allDates + startDate + ";" +(startTime.equals("")?"00:00:00":startTime) +
								";" + (endTime.equals("")?"00:00:00":endTime) + (k == (dateArray.length()-1)?"":",") ;
					}
					allData.add(new eventDataNew(eventId, institutionId, eventCategoryId, 
							eventPrice, eventDiscount, eventPlaceId, eventTitle, eventTEL, 
							eventShortDesc, eventLongDesc, eventImageName, 
							eventGalleryImages,allDates));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return allData;
	}

	/**
	 * saves the parsed events to database.
	 * @param data The data to be saved
	 * @param update true = update records already in the database
	 */
	public void saveToDb(ArrayList<eventDataNew> data, Boolean update){
		DataManager dm = DataManager.getInstance(mContext);

		if (!dm.isOpen())
			dm.open();
		ArrayList<eventDataNew> allDb = dm.getAll(eventDataNew.class);

		for(int i = 0 ; i <data.size();i++){
			// Matching uses ArrayList.contains and indexOf, so it depends on eventDataNew.equals;
			// with update false every item is added as a new row.
			if(allDb.contains(data.get(i))& update) {
				eventDataNew mData = allDb.get(allDb.indexOf(data.get(i)));
				// Copying the stored id makes dm.update rewrite the existing row instead of
				// inserting a new one.
				data.get(i).setId(mData.getId());
				//now delete all eventPlaceCategory data of this event
				ArrayList<eventPlaceCategoryData> mConnector = dm.findByQuery(eventPlaceCategoryData.class, "type=2 AND eventPlaceId=" + mData.getEventId());
				// This event's old connectors (type 2, keyed by its event id) are removed before
				// it is rewritten, so its category links must be saved after this call.
				for(int j=0;j<mConnector.size();j++){
					dm.delete(eventPlaceCategoryData.class, mConnector.get(j).getId());
				}

				dm.update(data.get(i));	        	    	          	          
			}else {
				dm.add(data.get(i));
			}
			// Commits after every item, then passes that item's index to sendToClass.
			dm.commit();
			sendToClass(i);
		}
		if (dm.isOpen())
			dm.close();
	}

}
