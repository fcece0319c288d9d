/*
 * Builds connector records that link an event or place id to a category id, and keeps them in the
 * DataManager store. beginParsing turns JSON into connectors tagged with the given type, and
 * saveToDb removes duplicates and writes them. updateCategoryNames then fills in the title and
 * icon of connectors whose title is still empty, taking them from the stored groups. Connectors
 * are created with an empty title and icon, so updateCategoryNames only finds work after they are
 * saved and the groups exist.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.masterActivities.masterUpdateDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parserEventsPlaceCategoryMatcher extends masterUpdateDatabase{
	Context mContext;
	/**
	 * Type values written into connectors: 1 for places and 2 for events, the value the event and
	 * group code query as type=2.
	 */
	public int TYPE_PLACE = 1;
	public int TYPE_EVENT = 2;
	/**
	 * Running count passed to sendToClass; it is never reset, so it keeps growing across saveToDb
	 * calls on the same instance.
	 */
	int savedCount = 0;
	private String TAG = "parserPlaces" ;

	public parserEventsPlaceCategoryMatcher(Context context){		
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
			ArrayList<eventPlaceCategoryData> allData = dm.getAll(eventPlaceCategoryData.class);
			for (eventPlaceCategoryData data : allData){
				dm.delete(eventPlaceCategoryData.class, data.getId());
			}
		} catch(Exception e){
			Log.d(TAG, "ya abalfazl");
		}
		dm.close();

	}

	/**
	 * Parses jsonArray into a list of event/place to category connectors.
	 * @param jsonArray The JsonArray to parse
	 * @param type the connector type
	 * @return The list of parsed connectors.
	 */
	public ArrayList<eventPlaceCategoryData> beginParsing(JSONArray jsonArray,int type){

		ArrayList<eventPlaceCategoryData> allData = new ArrayList<eventPlaceCategoryData> ();

		// A null array yields an empty list instead of an exception.
		if(jsonArray!=null)
			for(int i = 0 ; i<jsonArray.length() ; i++ ) {
				try {
					JSONObject mData = null;		

					mData = jsonArray.getJSONObject(i);
					int eventPlaceId = mData.isNull("id")?0:mData.getInt("id");
					int categoryId = mData.isNull("category_id")?0:mData.getInt("category_id");

					// Title and icon start empty, so updateCategoryNames can find these rows
					// later.
					allData.add(new eventPlaceCategoryData(categoryId, type,eventPlaceId, "", ""));					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		return allData;
	}

	/**
	 * sets category title and icon of connectors which have no title yet.
	 */
	public void updateCategoryNames(){
		Long startTime =System.currentTimeMillis();

		DataManager dm = DataManager.getInstance(mContext);
		if (!dm.isOpen())
			dm.open();
		ArrayList<groupsData> allGroups = dm.getAll(groupsData.class);

		ArrayList<eventPlaceCategoryData> allUnnamedData = dm.find(eventPlaceCategoryData.class, "categoryTitle", "");
		for(int i = 0; i<allUnnamedData.size();i++){
			try{
				// The group is found by building a groupsData with only the category id and
				// calling indexOf, which relies on groupsData.equals; when no group matches,
				// indexOf returns -1, get throws, and the connector is logged and left untitled.
				groupsData mGroup = allGroups.get(allGroups.indexOf(new groupsData(allUnnamedData.get(i).getCategoryId())));
				allUnnamedData.get(i).setCategoryTitle(mGroup.getTitle());
				allUnnamedData.get(i).setCategoryIcon(mGroup.getImageUrl());
				dm.update(allUnnamedData.get(i));
			} catch(Exception e){
				Log.d(TAG, "error in setting title ...");
			}
			
		}


		if (dm.isOpen())
			dm.close();
		Log.d("timeUpdate" , "updateCategoryNames Duration=" + (System.currentTimeMillis()-startTime));

	}

	/**
	 * saves the parsed connectors to database.
	 * @param data The data to be saved
	 * @param update true = update records already in the database
	 */
	public void saveToDb(ArrayList<eventPlaceCategoryData> data, Boolean update){
		DataManager dm = DataManager.getInstance(mContext);

		if (!dm.isOpen())
			dm.open();
		//remove duplicated ones from data
		HashSet<eventPlaceCategoryData> mHash = new HashSet<eventPlaceCategoryData>();
		// Passing the list through a HashSet drops items equal by equals and hashCode, but also
		// loses the list order, and the caller's list is changed in place.
		mHash.addAll(data);
		data.clear();
		data.addAll(mHash);
		//remove duplicated ones from data finished		
		ArrayList<eventPlaceCategoryData> allDb = dm.getAll(eventPlaceCategoryData.class);

		for(int i = 0 ; i <data.size();i++){
			if(allDb.contains(data.get(i))& update) {
				eventPlaceCategoryData mData = allDb.get(allDb.indexOf(data.get(i)));
				data.get(i).setId(mData.getId());
				dm.update(data.get(i));	        	    	          	          
			}else {
				dm.add(data.get(i));
			}
			dm.commit();
			sendToClass(savedCount);
			savedCount++;
		}
		if (dm.isOpen())
			dm.close();
	}

	//adds a eventPlaceCategoryData manually
	private void addManually(int categoryId,int type,int mainId,String categoryTitle,String  categoryIcon){
		DataManager dm = DataManager.getInstance(mContext);
		if (!dm.isOpen())
			dm.open();
		dm.add(new eventPlaceCategoryData(categoryId, type, mainId, categoryTitle, categoryIcon));
		if (dm.isOpen())
			dm.commit();

	}

}
