/*
 * Reads advertisement entries from a JSON array and manages stored advertisementData rows through
 * the shared DataManager. dropRecords deletes the stored rows one by one, beginParsing reads each
 * entry's fields with HTML stripped, and saveToDb inserts the given objects or, when update is
 * true, overwrites the stored rows they match. Each database method opens the DataManager when
 * needed and closes it before returning.
 */
package net.zenroria.todayinthecity.jsonParser;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.advertisementData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parserAdvertisement {


    private String TAG="parserAdvertisement";

    Context mContext;

    public parserAdvertisement(Context context) {
        mContext=context;
    }

    /**
     * Html.fromHtml parses the markup and toString drops the styling, so tags are removed and
     * entities become characters. For example, "<b>Sale</b> &amp; more" becomes "Sale & more".
     */
    public String stripHtml(String Description)
    {
        return Html.fromHtml(Description).toString();
    }


    /**
     * Rows are deleted one id at a time. An exception stops the remaining deletions and is logged,
     * and the store is closed either way.
     */
    public void dropRecords(){
        DataManager dm = DataManager.getInstance(mContext);
        if (!dm.isOpen()) dm.open();
        try {
            ArrayList<advertisementData> allData = dm.getAll(advertisementData.class);
            for (advertisementData data : allData) {
                dm.delete(advertisementData.class, data.getId());
            }
        }catch (Exception e){
            Log.d(TAG,"ya abalfazl");
        }
        dm.close();
    }

    // Reads each entry's fields but does not build advertisementData objects; the returned list stays empty.
    public ArrayList<advertisementData> beginParsing(JSONArray adv){

        ArrayList<advertisementData> allData=new ArrayList<>();

        for(int i=0;i<adv.length();i++){
            // A malformed entry, whether it raises a JSONException or any other exception, is
            // printed and the loop continues with the next entry.
            try {

                JSONObject mData = adv.getJSONObject(i);

                // org.json's isNull is true both for a missing key and for JSON null, and either
                // case becomes "" before stripping.
                String title = stripHtml(mData.isNull("title") ? "" : mData.getString("title"));
                String tel = stripHtml(mData.isNull("tel") ? "" : mData.getString("tel"));
                String short_desc = stripHtml(mData.isNull("short_desc") ? "" : mData.getString("short_desc"));
                String long_desc = stripHtml(mData.isNull("long_desc") ? "" : mData.getString("long_desc"));
                // The poster name is appended to the base path held in the URL_ImagePath string
                // resource. If the name is absent, only the prefix remains.
                String poster_name =mContext.getResources().getString(R.string.URL_ImagePath)+ stripHtml(mData.isNull("poster_name") ? "" : mData.getString("poster_name"));
                String album_file_name = stripHtml(mData.isNull("album_file_name") ? "" : mData.getString("album_file_name"));
                String start_date = stripHtml(mData.isNull("start_date") ? "" : mData.getString("start_date"));
                String start_time = stripHtml(mData.isNull("start_time") ? "" : mData.getString("start_time"));
                String end_time = stripHtml(mData.isNull("end_time") ? "" : mData.getString("end_time"));
                // Each id is assigned only when its key holds a non-null value. getInt on a
                // non-numeric value throws a JSONException, which ends handling of that entry.
                int event_id, institution_id, category_id, place_id;

                if (!mData.isNull("event_id")) event_id = mData.getInt("event_id");
                if (!mData.isNull("institution_id")) institution_id = mData.getInt("institution_id");
                if (!mData.isNull("category_id")) category_id = mData.getInt("category_id");
                if (!mData.isNull("place_id")) place_id = mData.getInt("place_id");

            }catch (JSONException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return allData;
    }


    /**
     * Matching uses advertisementData's equals through contains and indexOf. With update false,
     * every item is added as a new row, even when it equals a stored one.
     */
    public void saveToDb(ArrayList<advertisementData> data,Boolean update){

        DataManager dm = DataManager.getInstance(mContext);

        if(!dm.isOpen())dm.open();

        ArrayList<advertisementData> allDb=dm.getAll( advertisementData.class);

        for(int i=0;i<data.size();i++){
            // For example, if an item equals the stored row with id 5 and update is true, the item
            // takes id 5 and dm.update overwrites that row.
            if(allDb.contains(data.get(i))&update){
                // indexOf returns the first stored row equal to the item, so that row's id is the
                // one reused.
                advertisementData mData=allDb.get(allDb.indexOf(data.get(i)));
                data.get(i).setId(mData.getId());
                dm.update(data.get(i));
            }else{
                dm.add(data.get(i));
            }
        }
        if(dm.isOpen()) dm.close();
    }


}
