/*
 * Posts or cancels a single status-bar notification that, when tapped, opens a configured activity
 * class and hands it an event id. Callers fill the fields through the setters and then call
 * createStatusBarNotification. The stored user preferences decide whether anything is posted at
 * all, and whether sound and vibration come with it. uniqeId is used both as the notification id
 * and as the PendingIntent request code, so posting again with the same id replaces the earlier
 * notification together with its pending intent.
 */
package net.zenroria.todayinthecity.functions.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.vibrate;

public class notificationHelper {

    /**
     * When true, the built notification gets FLAG_AUTO_CANCEL, so tapping it also dismisses it.
     */
    boolean goneByClick = false;

    /**
     * Default 1000. Distinct values let several notifications coexist, because each value gets its
     * own notification slot and its own PendingIntent.
     */
    int uniqeId = 1000;
    String Title = "";
    String text = "";
    String ticket = "";
    int icon;
    int eventId=0;
    /**
     * Must be set before createStatusBarNotification, because the launch Intent is built for this
     * class.
     */
    Class mClass;

    myPreference mPreference;
    Context mContext;

    public Class getmClass() {
        return mClass;
    }

    public void setmClass(Class mClass) {
        this.mClass = mClass;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public boolean isGoneByClick() {
        return goneByClick;
    }

    public void setGoneByClick(boolean goneByClick) {
        this.goneByClick = goneByClick;
    }

    public int getUniqeId() {
        return uniqeId;
    }

    public void setUniqeId(int uniqeId) {
        this.uniqeId = uniqeId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The preference reader created here from the same context is consulted on every post.
     */
    public notificationHelper(Context context){
        mContext=context;
        mPreference=new myPreference(context);
    }

    /**
     * Pass the value that was used as uniqeId to remove the notification posted under it.
     */
    public void cancelNotification(int notifyId)
    {
        NotificationManager nMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    public void createStatusBarNotification()
    {
        // Nothing is posted while the show-notifications setting is off.
        if (!mPreference.getNotificationShow()) return;
        // CLEAR_TASK together with NEW_TASK starts the activity in a fresh task, replacing any
        // task it already had. NO_HISTORY keeps the activity off the back stack once the user
        // leaves it.
        Intent intent = new Intent(mContext, mClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The id is sent as a String extra under "id" (for example, eventId 42 becomes "42"), so
        // the receiving activity must read it as a String.
        intent.putExtra("id", String.valueOf(eventId));
        // FLAG_CANCEL_CURRENT discards any existing PendingIntent with the same request code, so
        // the extra carries the latest eventId instead of an older one.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, uniqeId, intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(mContext)
                .setSmallIcon(icon)
                .setContentTitle(Title)
                .setContentText(text)
                .setContentIntent(contentIntent);

        // When the sound preference is off, no sound is set on the builder.
        if (mPreference.getNotificationSound()) mBuilder.setSound(soundUri);
        vibrate mVibre=new vibrate();
        // Vibration is started directly through the vibrate helper with the argument 1000, not
        // through the notification. It runs before the notification is posted.
        if (mPreference.getNotificationVibre()) mVibre.start(mContext,1000);

        Notification nt=mBuilder.build();
        // The flag is OR-ed into the flags of the already built Notification, which keeps any
        // flags the builder set.
        if (goneByClick) nt.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(uniqeId, nt);
    }
}
