/*
 * Converts a JSON array of places into placesData objects and writes them to the database through
 * DataManager. beginParsing builds the list, skipping any element that fails to parse, and one of
 * the two save methods then stores it, updating rows that already exist. Both save methods commit
 * after each place and then call the inherited sendToClass with that place's index. dropRecords
 * removes every stored place.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.placesData;
import net.zenroria.todayinthecity.masterActivities.masterUpdateDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parserPlaces extends masterUpdateDatabase{

    private String TAG = "parserPlaces";

    private ArrayList<eventPlaceCategoryData> allConnectors = new ArrayList<>();
    // Context
    Context mContext;

    // Constructor
    public parserPlaces(Context ctxt){

        mContext = ctxt;
    }


    // Strip HTML Code
    public String stripHtml(String html) {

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

            // Every stored place is deleted by id; exceptions are only logged and the manager is
            // closed afterwards either way.
            ArrayList<placesData> todel = objDataManager.getAll(placesData.class);
            for(placesData ctl:todel){
                objDataManager.delete(placesData.class,ctl.getId());
            }
        }catch(Exception e){
            Log.d(TAG, "ya abalfazl");
        }

        objDataManager.close();
    }

    // JSON Parser
    public ArrayList<placesData> beginParsing(final JSONArray jsonArray){

        ArrayList<placesData> allData = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            // Each element has its own try, so a bad element is skipped and parsing continues with
            // the next; the returned list can be shorter than the input.
            try {
                JSONObject mData = jsonArray.getJSONObject(i);
                String title, address, tel, image, short_desc, long_desc, gallery;
                String latitude = "",longitude = "";

                // Null fields become empty strings first, so stripHtml never receives null.
                title = stripHtml((mData.isNull("title")) ? "" : mData.getString("title"));
                address = stripHtml((mData.isNull("address")) ? "" : mData.getString("address"));
                tel = stripHtml((mData.isNull("tel")) ? "" : mData.getString("tel"));
                // The JSON short_desc value is stored as long_desc, and short_desc is left empty.
                long_desc = stripHtml((mData.isNull("short_desc")) ? "" : mData.getString("short_desc"));
                short_desc = "";
                // The image is the URL_ImagePath string resource followed by poster_name; when
                // poster_name is null the image is just that prefix.
                image = mContext.getResources().getString(R.string.URL_ImagePath) + stripHtml((mData.isNull("poster_name")) ? "" : mData.getString("poster_name"));
                gallery = stripHtml((mData.isNull("album_image_file")) ? "" : mData.getString("album_image_file"));
                int place_id =  ( ( mData.isNull("place_id") ) ? 0 : mData.getInt("place_id") );
                int inst_id = ((mData.isNull("institution_id")) ? 0 : mData.getInt("institution_id"));

                // A value such as "35.7,51.4" gives latitude "35.7" and longitude "51.4"; text
                // without a comma leaves both empty, and parts after the second are ignored.
                if(!mData.isNull("coordinate_map")){
                    String[] coords = stripHtml(mData.getString("coordinate_map")).split(",");
                    if(coords.length > 1){
                        latitude = coords[0];
                        longitude = coords[1];
                    }
                }

                allData.add(new placesData(place_id,inst_id,latitude,longitude,title,address,tel,image,short_desc,long_desc,gallery));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }


        }

        return allData;
    }


    // Save places to database, updating existing ones when requested
    public void saveToDb(ArrayList<placesData> data,Boolean update){

        DataManager objDB = DataManager.getInstance(mContext);

        if (! objDB.isOpen())
            objDB.open();

        ArrayList<placesData> allDb = objDB.getAll(placesData.class);

        for (int i = 0; i < data.size(); i++) {

            // A stored match found through placesData equality is updated only when update is
            // true; otherwise the place goes through add. Both operands of & are evaluated.
            if(allDb.contains(data.get(i)) & update){
                placesData mData = allDb.get(allDb.indexOf(data.get(i)));
                // Copying the stored row's id makes update overwrite that row rather than insert a
                // new one.
                data.get(i).setId(mData.getId());

                // Connector rows of type 1 for this place's stored placeID are deleted before the
                // update.
                ArrayList<eventPlaceCategoryData> mConnector = objDB.findByQuery(eventPlaceCategoryData.class,"type=1 AND eventPlaceId="+mData.getPlaceID());

                for(int j = 0; j < mConnector.size(); j++)
                    objDB.delete(eventPlaceCategoryData.class,mConnector.get(j).getId());

                objDB.update(data.get(i));
            }else{
                objDB.add(data.get(i));
            }

            // Committing inside the loop stores each place before sendToClass reports its
            // zero-based index.
            objDB.commit();
            sendToClass(i);

        }

        if (objDB.isOpen())
            objDB.close();

    }

    /**
     * Unlike saveToDb, any stored match is always updated and no connector rows are deleted.
     */
    public void saveToDbWithConnectorTable(ArrayList<placesData> data,int CatId){

        DataManager objDB = DataManager.getInstance(mContext);

        if (! objDB.isOpen())
            objDB.open();

        ArrayList<placesData> allDb = objDB.getAll(placesData.class);

        for (int i = 0; i < data.size(); i++) {

            if(allDb.contains(data.get(i))){
                placesData mData = allDb.get(allDb.indexOf(data.get(i)));
                data.get(i).setId(mData.getId());
                objDB.update(data.get(i));
            }else{
                objDB.add(data.get(i));
            }

            objDB.commit();
            sendToClass(i);

        }

        if (objDB.isOpen())
            objDB.close();

    }

}
