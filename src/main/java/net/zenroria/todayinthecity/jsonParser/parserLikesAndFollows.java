/*
 * Turns a server response of liked and followed ids into likeData and followData rows and stores
 * those not already present. beginParsing reads the plikes, elikes, pfollows and clikes arrays,
 * fills in follows from places and groups already in the database, then passes the four lists to
 * saveToDb. Each method gets the DataManager through getInstance and opens it only if it is
 * closed. Follows are built only for places and groups saved before beginParsing runs.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.dbConfig.likeData;
import net.zenroria.todayinthecity.dbConfig.placesData;

import org.json.JSONException;
import org.json.JSONObject;

public class parserLikesAndFollows {

    private String TAG = "parserLikesAndFollows";

    // Context
    Context mContext;

    // Constructor
    public parserLikesAndFollows(Context ctxt){

        mContext = ctxt;
    }


    // Strip HTML Code
    public String stripHtml(String html) {

        // Html.fromHtml parses markup and entities, so for example "<b>Cafe</b>" becomes "Cafe".
        return Html.fromHtml(html).toString();
    }


    //Delete Old Data From DB
    public void dropRecords()
    {
        DataManager objDataManager = DataManager.getInstance(mContext);

        if(!objDataManager.isOpen()){
            objDataManager.open();
        }

        try{

            // Every stored like is read first and then deleted one by one by its id; a failure is
            // only logged, and the close below still runs because it follows the catch.
            ArrayList<likeData> todel = objDataManager.getAll(likeData.class);
            for(likeData ctl:todel){
                objDataManager.delete(likeData.class,ctl.getId());
            }
        }catch(Exception e){
            Log.d(TAG, "ya abalfazl");
        }

        objDataManager.close();
    }

    // JSON Parser
    public void beginParsing(final JSONObject jObject){

        ArrayList<likeData> placeLikes =new ArrayList<>();
        ArrayList<likeData> eventLikes = new ArrayList<>();
        ArrayList<followData> placesFollow = new ArrayList<>();
        ArrayList<followData> categoryFollow = new ArrayList<>();

        DataManager objDB = DataManager.getInstance(mContext);
        if ( ! objDB.isOpen() )
            objDB.open();

        // Groups are loaded once so each clikes entry is matched in memory instead of with a query
        // per id.
        ArrayList<groupsData> allGroups = objDB.getAll(groupsData.class);

        // A missing or non-integer entry in any of the four arrays throws JSONException, which
        // skips saveToDb entirely, so nothing from this response is stored.
        try {

                for (int i = 0; i < jObject.getJSONArray("plikes").length(); i++) {
                    // Place likes put the id in the second constructor argument with 0 in the
                    // first; event likes below swap those positions.
                    placeLikes.add(new likeData(0,jObject.getJSONArray("plikes").getInt(i),1));
                }


                for (int i = 0; i < jObject.getJSONArray("elikes").length(); i++) {
                    eventLikes.add(new likeData(jObject.getJSONArray("elikes").getInt(i),0,1));
                }


                for (int i = 0; i < jObject.getJSONArray("pfollows").length(); i++) {
                    ArrayList<placesData> mPlace = objDB.find(placesData.class,"placeID",jObject.getJSONArray("pfollows").getInt(i));
                    // Places with no stored row are dropped, so a follow for place 12 is kept only
                    // if placesData already has a row with placeID 12.
                    if(mPlace.size() != 0) {
                        placesFollow.add(new followData(0, jObject.getJSONArray("pfollows").getInt(i), 1,"", "",mPlace.get(0).getPlacesImage(),mPlace.get(0).getPlaceTitle()));
                    }
                }


                for (int i = 0; i < jObject.getJSONArray("clikes").length(); i++) {
                    int groupID = jObject.getJSONArray("clikes").getInt(i);
                    // indexOf compares against a probe built from just the id, so the match
                    // depends on how groupsData defines equals.
                    int foundIndex = allGroups.indexOf(new groupsData(groupID));
                    if(foundIndex != -1){
                        groupsData group = allGroups.get(foundIndex);
                        categoryFollow.add(new followData(groupID,0,1,group.getTitle(),group.getImageUrl(),"",""));
                    }
                }


                saveToDb(placeLikes,eventLikes,categoryFollow,placesFollow);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The isOpen guard skips closing when the manager is already closed.
        if (objDB.isOpen())
            objDB.close();
    }


    public void saveToDb(ArrayList<likeData> placeLikes, ArrayList<likeData> EventLikes, ArrayList<followData> categoryFollow, ArrayList<followData> placeFollow){

        DataManager objDB = DataManager.getInstance(mContext);
        if ( ! objDB.isOpen() )
            objDB.open();

        ArrayList<likeData> allLikeData = objDB.getAll(likeData.class);
        ArrayList<followData> allFollowData = objDB.getAll(followData.class);

        for (int i = 0;i<placeLikes.size();i++){
            // contains relies on likeData equality, so entries already stored are not added again;
            // the other three loops work the same way.
            if(!allLikeData.contains(placeLikes.get(i))){
                objDB.add(placeLikes.get(i));
            }
        }

        for (int i = 0;i<EventLikes.size();i++){
            if(!allLikeData.contains(EventLikes.get(i))){
                objDB.add(EventLikes.get(i));
            }
        }

        for (int i = 0;i<categoryFollow.size();i++){
            if(!allFollowData.contains(categoryFollow.get(i))){
                objDB.add(categoryFollow.get(i));
            }
        }

        for (int i = 0;i<placeFollow.size();i++){
            if(!allFollowData.contains(placeFollow.get(i))){
                objDB.add(placeFollow.get(i));
            }
        }

        if (objDB.isOpen())
            objDB.close();
    }
}
