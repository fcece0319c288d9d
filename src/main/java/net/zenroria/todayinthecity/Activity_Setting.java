/*
 * Settings screen that loads stored notification and update preferences into its widgets and
 * writes each user change straight back to mPreference. onCreate builds the screen in order: label
 * fonts, the followed-groups list, the update-interval spinner, then checkbox states and the last
 * update date. Each checkbox toggle and each spinner choice is saved at once, and a new interval
 * also calls startServiceAgain. The followed-groups list is read from the local DataManager store
 * and rebuilt on every resume, so follows changed in Activity_SettingChooseGroups show up when the
 * user returns.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvevik.utils.persian.JDF;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.masterActivities.masterActivity;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public class Activity_Setting extends masterActivity {
    /**
     * Spinner choices for the update interval, kept as strings for the adapter. Integer.valueOf
     * parses them both when a choice is saved and when the saved value is matched.
     */
    final String[] times = new String[]{"10", "15", "30", "45", "60", "90", "120"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setPublicVariables();
        setupActionBar(ACTIVITY_SETTING);
        setFace();
        typeChoosingLayout();
        spinnerAdapter();
        UISetter();

    }

    /**
     * Copies the three notification flags into their checkboxes and shows the last event update as
     * text produced by JDF.
     */
    private void UISetter() {
        ((CheckBox) findViewById(R.id.checkBoxVibre)).setChecked(mPreference.getNotificationVibre());
        ((CheckBox) findViewById(R.id.checkBoxSound)).setChecked(mPreference.getNotificationSound());
        ((CheckBox) findViewById(R.id.checkBoxNotification)).setChecked(mPreference.getNotificationShow());
        // The stored update time must hold at least three dash-separated integers. Fewer parts
        // throw ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException, which would crash onCreate.
        String[] lastUpdateDate = mPreference.getEventUpdateTime().split("-");

        // The three parts go to JDF in stored order: for a value a-b-c the constructor receives a,
        // b and c as ints, and getIranianDate gives the displayed text.
        JDF mJdf = new JDF(Integer.valueOf(lastUpdateDate[0]), Integer.valueOf(lastUpdateDate[1]), Integer.valueOf(lastUpdateDate[2]));
        setFace.TextView((TextView) findViewById(R.id.textViewLastUpdate), mJdf.getIranianDate(), FONT_BYEKAN);
    }

    /**
     * Applies FONT_BYEKAN to the screen's static labels, passing null as the text argument each
     * time.
     */
    private void setFace() {
        setFace.TextView((TextView) findViewById(R.id.textView53), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView55), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView56), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView57), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView58), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView59), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView60), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView61), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView62), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView63), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView64), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView65), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView66), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView67), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView68), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView69), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView70), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView71), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView72), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView73), null, FONT_BYEKAN);
        setFace.TextView((TextView) findViewById(R.id.textView74), null, FONT_BYEKAN);
    }

    /**
     * Opens the system app details screen for this package through a package: URI.
     * FLAG_ACTIVITY_NEW_TASK lets that screen start in its own task.
     */
    public void openAppSetting(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Shows the terms text in a light custom dialog with centered title and right-aligned content,
     * and its buttons hidden.
     */
    public void showUserPolicy(View v) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(), setFace.string("شرایط استفاده از سرویس", null), "");

        builder.darkTheme(false); // toggle dark theme
        builder.typeface(FONT_BYEKAN); // set the dialog font
        builder.titleColor(Color.WHITE); // title text color

        builder.contentColor(Color.DKGRAY); // regular dialog text color
        builder.titleAlignment(BaseDialog.Alignment.CENTER); // title alignment
        builder.contentAlignment(BaseDialog.Alignment.RIGHT); // content text alignment
        builder.contentTextSize(12); // set the content text size

        // The empty content given to the builder above is replaced here by the R.string.userPolicy
        // text.
        builder.content(setFace.string(getString(R.string.userPolicy), null));
        builder.setCustomCompleteViewShow(true);

        CustomDialog customListDialog = builder.build();
        customListDialog.HideButtons();
        customListDialog.show();

    }

    /**
     * Opens the group-following grid, where tiles toggle which groups are followed.
     */
    public void GoToFollowPage(View v) {
        Intent go = new Intent(getActivity(), Activity_SettingChooseGroups.class);
        startActivity(go);
    }


    /**
     * Binds the interval choices to the spinner, saves every selection and restarts the update
     * service, then preselects the saved interval.
     */
    private void spinnerAdapter() {
        final Spinner mSpinner = (Spinner) findViewById(R.id.spinnerUpdate);


        ArrayAdapter<String> intervalsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, times) {


            // Collapsed spinner view: recolors and refonts the view ArrayAdapter returns, which
            // may be a recycled convertView.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.parseColor("#66cc99"));
                ((TextView) v).setTypeface(FONT_BYEKAN);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                setFace.TextView((TextView) v, null, FONT_BYEKAN);
                ((TextView) v).setTextColor(Color.parseColor("#66cc99"));
                return v;
            }
        };

        mSpinner.setAdapter(intervalsAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Position i maps straight into times, so picking position 3 stores 45 and then
                // restarts the service with it.
                mPreference.setUpdateInterval(Integer.valueOf(times[i]));
                startServiceAgain();
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }


        });

        // The listener is attached before this preselection, so changing the selection here can
        // also fire onItemSelected, saving the same value and restarting the service.
        int number = mPreference.getUpdateIntervalsInMinute();

        // Linear match against the saved value: a stored 45 selects index 3. A value not in times,
        // such as 20, leaves the spinner on its first entry.
        for (int j = 0; j < times.length; j++) {
            if (number == Integer.valueOf(times[j]))
                mSpinner.setSelection(j);
        }
    }


    /**
     * Flips the stored flag, then sets the clicked checkbox from the stored value so the widget
     * always shows what was saved.
     */
    public void notificationSound(View v) {
        mPreference.setNotificationSound(!mPreference.getNotificationSound());
        ((CheckBox) v).setChecked(mPreference.getNotificationSound());
    }

    /**
     * Same toggle-and-resync pattern as notificationSound, applied to the vibration flag.
     */
    public void notificationVibre(View v) {
        mPreference.setNotificationVibre(!mPreference.getNotificationVibre());
        ((CheckBox) v).setChecked(mPreference.getNotificationVibre());


    }

    /**
     * Same toggle-and-resync pattern, applied to whether notifications are shown at all.
     */
    public void notificationShow(View v) {
        mPreference.setNotificationShow(!mPreference.getNotificationShow());
        ((CheckBox) v).setChecked(mPreference.getNotificationShow());


    }

    /**
     * Rebuilds the followed-groups list from the local store. removeAllViews runs first because
     * both onCreate and onResume call this, and rows would otherwise be added twice.
     */
    public void typeChoosingLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.notification_types_layout);
        layout.removeAllViews();

        // Opens the shared DataManager only if it is closed, and closes it again at the end.
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen())
            dm.open();

        // Follow rows with categoryId 0 are left out of the list.
        ArrayList<followData> allLikedGroups = dm.findByQuery(followData.class, "categoryId!=0");

        for (int j = 0; j < allLikedGroups.size(); j++) {
            layout.addView(titleMaker(allLikedGroups.get(j)));
        }
        // When nothing is followed, a single placeholder row built with zero ids and a prompt
        // title is shown instead.
        if (allLikedGroups.size() == 0) {
            layout.addView(titleMaker(new followData(0, 0, 0, "برای مشاهده دسته ها اینجا را کلیک کنید", "", "", "")));
        }
        if (dm.isOpen())
            dm.close();
    }

    /**
     * Inflates one title row for a followed group and shows its group title in FONT_BYEKAN.
     */
    private View titleMaker(followData data) {

        View mView = View.inflate(getActivity(), R.layout.row_checkbox_masters, null);
        TextView tv = (TextView) mView.findViewById(R.id.checkBoxTitle);
        tv.setText((data).getGroupTitle());

        tv.setTypeface(FONT_BYEKAN);
        return mView;

    }

    /**
     * Builds a checkbox row for a group, checked only when notificationShow equals 1. Toggling it
     * writes the new flag to the group and to every stored group that names it as ParentID or
     * firstLevelParentID.
     */
    public View checkboxMaker(final groupsData data) {
        final DataManager dm = DataManager.getInstance(getActivity());

        View mView = View.inflate(getActivity(), R.layout.row_checkbox, null);
        CheckBox mCheckbox = (CheckBox) mView.findViewById(R.id.checkBox);
        mCheckbox.setText((data).getTitle());
        mCheckbox.setTypeface(FONT_BYEKAN);
        if (data.getNotificationShow() == 1)
            mCheckbox.setChecked(true);
        else
            mCheckbox.setChecked(false);
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                data.setNotificationShow(b ? 1 : 0);

                if (!dm.isOpen())
                    dm.open();
                // Rows are matched on either parent column. For example, toggling group 5 updates
                // every row with ParentID=5 or firstLevelParentID=5.
                ArrayList<groupsData> allSubGroups = dm.findByQuery(groupsData.class, "ParentID=" + data.getGroupId() + " OR firstLevelParentID=" + data.getGroupId());

                for (int i = 0; i < allSubGroups.size(); i++) {
                    allSubGroups.get(i).setNotificationShow(b ? 1 : 0);
                    dm.update(allSubGroups.get(i));
                }

                // The group itself is saved after its matched groups, and the store is closed
                // after each toggle.
                dm.update(data);
                if (dm.isOpen())
                    dm.close();
            }
        });

        return mView;

    }

    public void clickSettingChild(View v) {
        DataManager dm = DataManager.getInstance(getActivity());
        if (!dm.isOpen())
            dm.open();

        Integer.valueOf(v.getTag().toString());


        if (dm.isOpen())
            dm.close();
    }


    /**
     * Rebuilding here picks up follows changed on the groups screen while this one was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        typeChoosingLayout();
    }
}
