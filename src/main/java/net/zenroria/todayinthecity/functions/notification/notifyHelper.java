/*
 * Turns dashboard event rows into stored notification records, then posts status-bar notifications
 * for the records not yet shown. checkDashboardNotification reads dashboard rows, existing
 * notification records and followed categories through the shared DataManager. It stores a new
 * notificationData for each event whose category is followed and that has no equal record yet,
 * closes the store and calls showNotifications. showNotifications reopens the store, posts one
 * notification for each record whose show value is 0 and then sets that value to 1.
 */
package net.zenroria.todayinthecity.functions.notification;

import android.content.Context;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.Activity_Rooydad;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.notificationData;
import net.zenroria.todayinthecity.functions.TimeCalculator;
import net.zenroria.todayinthecity.functions.eventHelper;

public class notifyHelper {

    Context mContext;

    public notifyHelper(Context context){
        mContext=context;
    }

    /**
     * Marked deprecated. It narrows today's events to those whose place is followed.
     */
    @Deprecated
    public void checkTodayEventsNotification(){

        eventHelper eHelper = new eventHelper(mContext);
        ArrayList<eventData> allTodayEvents = eHelper.getTodayEvents();

        if (allTodayEvents.size() != 0) {

            ArrayList<eventData> followedEvents = new ArrayList<>();

            for (int i = 0; i < allTodayEvents.size(); i++) {
                if (eHelper.isEventPlaceFollowed(allTodayEvents.get(i)))
                    followedEvents.add(allTodayEvents.get(i));
            }

            if (followedEvents.size() != 0) {

            }

        }
    }

    public void checkDashboardNotification(){

        DataManager dm=DataManager.getInstance(mContext);

        // Opens the store only when it is closed. It is closed again before showNotifications,
        // which opens it itself.
        if(!dm.isOpen())dm.open();

        // Selects dashboard rows whose Description is 'main' and whose Tag contains "event".
        ArrayList<dashboardData> allDashboardEvents=dm.findByQuery(dashboardData.class,"Description='main' AND Tag LIKE '%event%'");
        ArrayList<notificationData> allShowedNotifications=dm.getAll(notificationData.class);
        // Only followed rows with a non-zero categoryId are loaded. The contains check below
        // depends on followData's equals.
        ArrayList<followData> allChosenGroups=dm.findByQuery(followData.class,"categoryId!=0");

        TimeCalculator tCalc=new TimeCalculator();

        for(int i=0;i<allDashboardEvents.size();i++){

            // Any exception while handling one row, such as a non-numeric category part, skips
            // that row and the loop moves on.
            try {

                dashboardData mData=allDashboardEvents.get(i);
                int categoryId=0;
                // The category id comes only from a tag with exactly four '-' separated parts and
                // a non-empty fourth part. For example, "x-y-z-17" gives 17, while "x-y-z" keeps
                // 0.
                String [] tags=mData.getTag().split("-");
                if(tags.length==4&&!tags[3].equals("")){
                    categoryId=Integer.valueOf(tags[3]);
                }
                // The record is stamped with today's date from TimeCalculator.
                notificationData nData=new notificationData(mData.getId(),categoryId,0,mData.getTitle(),tCalc.getTodayInEnglish());


                // Matching against existing records relies on notificationData's equals, so a row
                // that has already been recorded is not added again.
                if(!allShowedNotifications.contains(nData)&&allChosenGroups.contains(new followData(categoryId))){
                    dm.add(nData);
                }

            }catch (Exception e){

            }
        }

        if(dm.isOpen())dm.close();

        showNotifications();
    }

    private void showNotifications(){

        DataManager dm=DataManager.getInstance(mContext);

        if(!dm.isOpen())dm.open();

        // Loads the records whose show column equals 0.
        ArrayList<notificationData> allNotifications=dm.find(notificationData.class,"show",0);

        for(int i=0;i<allNotifications.size();i++){

            notificationData mData=allNotifications.get(i);

            // A new helper is created for each record. Both uniqeId and eventId are set to the
            // record's event id, so each event gets its own notification, and reposting the same
            // event replaces the earlier one.
            notificationHelper nHelper=new notificationHelper(mContext);

            nHelper.setText(mData.getTitle());
            nHelper.setUniqeId(mData.getEventId());
            nHelper.setmClass(Activity_Rooydad.class);
            // The title is a fixed string, and the record's title becomes the body text.
            nHelper.setTitle("رویداد جدید");
            nHelper.setGoneByClick(true);
            nHelper.setIcon(R.drawable.ic_launcher);
            nHelper.setEventId(mData.getEventId());

            nHelper.createStatusBarNotification();

            // The record is marked shown even when the notification setting suppressed posting, so
            // it is not posted on a later run.
            mData.setShow(1);
            dm.update(mData);
        }
        if(dm.isOpen())dm.close();
    }
}
