/*
 * Parses category groups from JSON into groupsData, stores them, and keeps two derived values on
 * stored groups: the first-level parent id and a count of connectors. beginParsing and saveToDb
 * handle the import. setAllMainParents then walks the newly saved groups to set firstLevelParentID
 * on their children. updateCounts combines groups, connectors and today's events into a stored
 * count for each group. Because updateCounts queries firstLevelParentID, running it after
 * setAllMainParents lets those links take part in the counts. Each database method opens the
 * shared DataManager if needed and closes it at the end.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.functions.eventHelper;
import net.zenroria.todayinthecity.masterActivities.masterUpdateDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parserGroups extends masterUpdateDatabase{
	Context mContext;
	private String TAG = "parserGroups" ;

	public parserGroups(Context context){		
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
			ArrayList<groupsData> allData = dm.getAll(groupsData.class);
			for (groupsData data : allData){
				// Rows are deleted by getIdent rather than getId.
				dm.delete(groupsData.class, data.getIdent());
			}
		} catch(Exception e){
			Log.d(TAG, "ya abalfazl");
		}
		dm.close();

	}

	/**
	 * Parses jsonArray into a list of groups.
	 * @param jsonArray The JsonArray to parse
	 * @return The list of parsed groups.
	 */
	public ArrayList<groupsData> beginParsing(JSONArray jsonArray){
		Long startTime =System.currentTimeMillis();	

		ArrayList<groupsData> allData = new ArrayList<groupsData> ();

		for(int i = 0 ; i<jsonArray.length() ; i++ ) {
			try {
				JSONObject mData = null;					
				mData = jsonArray.getJSONObject(i);			
				String groupTitle = stripHtml( mData.isNull("title")?"":mData.getString("title"));
				// The icon file name is appended to the image base URL from resources.
				String groupImageUrl = mContext.getResources().getString(R.string.URL_ImagePath) + stripHtml( mData.isNull("icon_file_name")?"":mData.getString("icon_file_name"));
				int groupParentId = mData.isNull("id_parent")?0:mData.getInt("id_parent");
				int groupUniqueId = mData.isNull("category_id")?0:mData.getInt("category_id");

				// category_id becomes the group's unique id and id_parent becomes its parent id; a
				// null id_parent gives 0, which setAllMainParents treats as no parent.
				allData.add(new groupsData(groupTitle, groupUniqueId, groupParentId, groupImageUrl, "", 0, 0));						
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Long endTime = System.currentTimeMillis()	;	
		Log.d("timeUpdate" , "beginParsing Duration=" + (endTime-startTime));
		return allData;
	}	

	/**
	 * saves the parsed groups to database.
	 * @param data The data to be saved
	 * @param update true = update records already in the database
	 */
	public void saveToDb(ArrayList<groupsData> data, Boolean update){
		Long startTime = System.currentTimeMillis();	

		DataManager dm = DataManager.getInstance(mContext);

		if (!dm.isOpen())
			dm.open();

		ArrayList<groupsData> allDb = dm.getAll(groupsData.class);

		for(int i = 0 ; i <data.size();i++){
			if(allDb.contains(data.get(i))& update) {
				// The stored object is edited in place, so fields not copied below, such as count
				// and first-level parent, keep their stored values.
				groupsData mData = allDb.get(allDb.indexOf(data.get(i)));
				//change required fields manually
				mData.setImageUrl(data.get(i).getImageUrl());
				mData.setTitle(data.get(i).getTitle());
				mData.setGroupId(data.get(i).getGroupId());
				mData.setParentID(data.get(i).getParentID());
				dm.update(mData);	        	    	          	          
			}else {
				dm.add(data.get(i));
			}
			dm.commit();
			sendToClass(i);
		}
		if (dm.isOpen())
			dm.close();
		Long endTime = System.currentTimeMillis();	
		Log.d("timeUpdate" , "saveToDb Duration=" + (endTime-startTime));

	}
	
	/**
	 * only updates the count of all groupsData entities records 
	 */
	public void updateCounts(){
		DataManager dm = DataManager.getInstance(mContext);
		if (!dm.isOpen())
			dm.open();

		ArrayList<groupsData> allGroups = dm.getAll(groupsData.class);
		for(int j=0;j<allGroups.size();j++){
			// Selects the group itself, its direct children, and groups whose first-level parent
			// is this group.
			ArrayList<groupsData> specificGroup = 
					dm.findByQuery(groupsData.class,"ParentID="+allGroups.get(j).getGroupId()+ " OR GroupId="+allGroups.get(j).getGroupId()+" OR firstLevelParentID="+allGroups.get(j).getGroupId());			
			String searchString = "";
			for(int f = 0; f<specificGroup.size();f++){		
				// Builds an OR filter over those group ids; e.g. groups 5, 7 and 9 give
				// categoryId=5 OR categoryId=7 OR categoryId=9.
				searchString = searchString + (f==0?"":" OR ") + "categoryId=" + specificGroup.get(f).getGroupId();
			}		
			ArrayList<eventPlaceCategoryData> allConnectors = dm.findByQuery(eventPlaceCategoryData.class, searchString);
			
			eventHelper eHelper = new eventHelper(mContext);
			ArrayList<eventData> todayEvents = eHelper.getTodayEvents();
			//remove event connectors whose events are not in todayEvents
			for(int i=0;i<allConnectors.size();i++){
				// Only event connectors (type 2) are filtered, so place connectors always count;
				// today's events are matched through eventData.equals on a record built from the
				// connector's id.
				if(allConnectors.get(i).getType() == 2 && !todayEvents.contains(new eventData(allConnectors.get(i).getEventPlaceId()))){
					allConnectors.remove(i);
					// Stepping back after remove keeps the element that slid into slot i from
					// being skipped.
					i--;
				}
			}
			allGroups.get(j).setCount(allConnectors.size());
			dm.update(allGroups.get(j));
		}
				
		if (dm.isOpen())
			dm.close();
	}

	/**
	 * now we are gonna set all rows FirstLevelParentID for the newly created data.
	 * @param newGroups newly created groups in last update
	 */
	public void setAllMainParents(ArrayList<groupsData> newGroups){
		Long startTime = System.currentTimeMillis();
		DataManager dm = DataManager.getInstance(mContext);

		if (!dm.isOpen())
			dm.open();
		for(int i=0;i<newGroups.size();i++){
			groupsData mGroup = newGroups.get(i);
			if(mGroup.getParentID() ==0){
				//it has no parent so no need to set its firstlevelParentId 
			} else {
				// For a new group that has a parent, each group whose ParentID is this group's id
				// gets this group's parent as its first-level parent; e.g. group 7 under 5 gives
				// its children firstLevelParentID 5.
				ArrayList<groupsData> allSubGroup = dm.find(groupsData.class, "ParentID", mGroup.getGroupId());
				for(int j=0; j<allSubGroup.size();j++){
					allSubGroup.get(j).setFirstLevelParentID(mGroup.getParentID());
					dm.update(allSubGroup.get(j));
				}
			}

		}
		if (dm.isOpen())
			dm.close();
		Long endTime = System.currentTimeMillis();
		Log.d("timeUpdate" , "setAllMainParents Duration=" + (endTime-startTime));
	}

}
