/*
 * Computes today's prayer times for one latitude and longitude and shows them in a dimmed,
 * cancelable full-screen dialog. The constructor runs the calculation at once with the Tehran
 * method and stores six times as zero-padded "HH:MM" strings, so the shown values stay those of
 * the date the helper was built. showDialog then inflates the layout, fills its text views with
 * those strings and the app font, and shows the dialog on the UI thread. hideDialog cancels the
 * dialog and needs showDialog to have run first, since prayDialog is only created there.
 */
package net.zenroria.todayinthecity.customClass.praytimes.prayTimeDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvevik.utils.persian.setFace;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.customClass.praytimes.CalculationMethod;
import net.zenroria.todayinthecity.customClass.praytimes.Clock;
import net.zenroria.todayinthecity.customClass.praytimes.Coordinate;
import net.zenroria.todayinthecity.customClass.praytimes.PrayTime;
import net.zenroria.todayinthecity.customClass.praytimes.PrayTimesCalculator;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

public class prayTimeDialogHelper {
    Context mContext;
    Dialog prayDialog;
    String morning,sunshine,afternoon,sunset,evening,endOfDay;
    double lat,lon;
    Typeface mFont;

    /**
     * The application context must be a masterApplication, since its custom font is fetched here;
     * the context itself must also be an Activity for showDialog and hideDialog to post to its UI
     * thread.
     */
    public prayTimeDialogHelper(Context context,double citylat,double cityLon) {
        mContext=context;
        masterApplication mMaster=(masterApplication)mContext.getApplicationContext();
        mFont=mMaster.getCustomFont(mMaster.FONT_BYEKAN);
        lat=citylat;
        lon=cityLon;
        setStrings();

    }

    private void setStrings(){
        //Calculate Times Start
        PrayTimesCalculator pCalc = new PrayTimesCalculator(CalculationMethod.Tehran);
        //date of today
        Date today = Calendar.getInstance().getTime();
        // Only six of the map's entries are read below; Imsak, Asr and Isha are calculated but not
        // displayed.
        Map<PrayTime, Clock> prayTimes = pCalc.calculate(today, new Coordinate(lat, lon));
        morning = getHours(prayTimes.get(PrayTime.Fajr));
        sunshine = getHours(prayTimes.get(PrayTime.Sunrise));
        afternoon = getHours(prayTimes.get(PrayTime.Dhuhr));
        sunset = getHours(prayTimes.get(PrayTime.Sunset));
        evening = getHours(prayTimes.get(PrayTime.Maghrib));
        endOfDay = getHours(prayTimes.get(PrayTime.Midnight));
        //Calculate Times END
    }

    /**
     * Formats a Clock as hours and minutes, each padded to two digits, so hour 5 and minute 7 give
     * "05:07".
     */
    private String getHours(Clock data) {
        return (timeFixer(data.getHour()) + ":" + timeFixer(data.getMinute()));
    }
    /**
     * Values of ten or more are left as they are, so 13 stays "13" while 4 becomes "04".
     */
    private String timeFixer(int value){
        return (value < 10) ? "0" + value : String.valueOf(value);
    }


    public void showDialog(){
        prayDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        prayDialog.setCancelable(true);
        prayDialog.setCanceledOnTouchOutside(true);
        View v = View.inflate(mContext, R.layout.dialog_pray, null);
        //TextViews
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_maghreb),evening,mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_morning),morning,mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_sunset),sunset,mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_sunshine),sunshine,mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_nimeshabsharei),endOfDay,mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_zohr),afternoon,mFont);

        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_maghreb_title),null ,mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_morning_title), null, mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_sunset_title), null, mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_sunshine_title),null,mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_nimeshabsharei_title),null,mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_azan_zohr_title), null, mFont);
        setFace.TextView((TextView)v.findViewById(R.id.textView_praytime_title), null, mFont);
        //Scrim Click
        v.findViewById(R.id.pray_main_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    prayDialog.cancel();
            }
        });
        // The animation style is written into the window attributes before the dialog is shown, so
        // its appearance uses InfoDialogAnimation.
        prayDialog.getWindow().getAttributes().windowAnimations = R.style.InfoDialogAnimation;
        prayDialog.setContentView(v);
        setDialogAttributes(prayDialog);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prayDialog.show();
            }
        });
    }

    public void hideDialog(){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prayDialog.cancel();
            }
        });
    }

    /**
     * Dims the content behind the dialog to half strength; FLAG_DIM_BEHIND must be set for
     * dimAmount to take effect.
     */
    private void setDialogAttributes(Dialog mDialog) {
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        mDialog.getWindow().setAttributes(lp);
    }
}
