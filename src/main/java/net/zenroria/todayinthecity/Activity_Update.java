/*
 * Runs the city-data download through updateAll and mirrors its progress on five rows, one row per
 * phase, in the same order as viewIds and viewTitles. tryAgain builds a fresh updateAll and
 * registers a listener; its callbacks post every view change through runOnUiThread.
 * UpdateProcessPhase is the shared cursor: phaseComplete moves it to the next row, and arraySize
 * and arrayIndex write their counts to the row it names. arraySize must run before arrayIndex in
 * each phase, because it binds mProgress, the bar that arrayIndex fills. An error with code -1
 * shows the connection dialog and resets the rows, and complete opens the dashboard.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.dd.processbutton.iml.ActionProcessButton;
import com.ixvevik.utils.persian.setFace;

import net.zenroria.todayinthecity.functions.updateAll;
import net.zenroria.todayinthecity.interfaces.updateListener;
import net.zenroria.todayinthecity.masterActivities.masterActivity;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

public class Activity_Update extends masterActivity {
    /**
     * Holds the bar of the row now counting, and is null until the first arraySize runnable has
     * run.
     */
    RoundCornerProgressBar mProgress;

    TextView topTitle;

    /**
     * Index into viewIds of the row that receives counts. phaseComplete(p) sets it to p + 1 and
     * makeUiAgainBecauseOfError sets it back to 0; after phaseComplete(1) it is 2, so counts go to
     * the event row.
     */
    int UpdateProcessPhase = 0;
    /**
     * Parallel to viewTitles: the same index names the same phase, numbered 0 to 4.
     */
    int[] viewIds = new int[]{R.id.institues, R.id.place, R.id.event, R.id.groups, R.id.finalstep};
    String[] viewTitles = new String[]{"نهادها", "مکان ها", "رویدادها", "دسته ها", "پردازش نهایی"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_update);


        setPublicVariables();

        topTitle = (TextView) findViewById(R.id.textViewTitle);
        setFace.TextView(topTitle, null, FONT_BYEKAN);

        makingBottomViews();

        // The first download starts straight away; tryAgain never reads its View argument, so null
        // is enough.
        tryAgain(null);

    }

    /**
     * Each call dismisses a shown error dialog, restarts the busy button and creates a new
     * updateAll with its own listener, so a retry never reuses the failed instance.
     */
    public void tryAgain(View v) {

        if (customDialogForErrorInConnection != null)
            customDialogForErrorInConnection.dismiss();

        setFace.TextView(topTitle, "در حال دریافت اطلاعات شهر شما ...", FONT_BYEKAN);

        linearProgress();

        updateAll mUpdate = new updateAll(getActivity());

        mUpdate.setUpdateListener(new updateListener() {

            @Override
            public void getSuccessfully() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        setFace.TextView(topTitle, "در حال ذخیره سازی در دستگاه شما....", FONT_BYEKAN);

                        // show the counters of the first phase
                        View firstPhaseRow = Activity_Update.this.findViewById(viewIds[0]);
                        firstPhaseRow.findViewById(R.id.itemNumbers).setVisibility(View.VISIBLE);

                    }//RUN METHOD
                });
                UIToaster("داده ها با موفقیت دریافت شد");
            }

            @Override
            public void complete() {

                // The stored first-activity flag is cleared only here, once every phase has
                // finished.
                mPreference.setFirstActivityStatue(false);

                masterApplication.setExpListAdapter();
                Intent go = new Intent(getActivity(), Activity_Dashboard.class);
                startActivity(go);
                Activity_Update.this.overridePendingTransition(R.anim.activity_fade_in,
                        R.anim.activity_fade_out);
                // Finishing removes this screen from the back stack, so Back from the dashboard
                // does not reopen the update.
                finish();

            }

            @Override
            public void phaseComplete(final int phase) {

                // The field is set at once, not inside the runnable, so arraySize and arrayIndex
                // calls for the next phase already read the new row.
                UpdateProcessPhase = phase + 1;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {


                        Activity_Update.this.findViewById(viewIds[phase]).findViewById(R.id.imageViewDone)
                                .setVisibility(View.VISIBLE);
                        Activity_Update.this.findViewById(viewIds[phase]).findViewById(R.id.itemNumbers)
                                .setVisibility(View.GONE);

                        // After the last phase (phase 4) the index equals viewIds.length (5), so
                        // there is no next row to reveal.
                        if (phase + 1 != viewIds.length)
                            Activity_Update.this.findViewById(viewIds[phase + 1])
                                    .findViewById(R.id.itemNumbers).setVisibility(View.VISIBLE);

                        // The bar of the row that just finished; a section absent from the reply
                        // never had arraySize bind mProgress.
                        Activity_Update.this.findViewById(viewIds[phase]).findViewById(R.id.progressBar)
                                .setVisibility(View.GONE);

                    }// run
                });

            }

            @Override
            public void error(int errorCode) {
                // Only code -1 is handled; any other code leaves the screen as it is.
                if (errorCode == -1) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showErrorInConnectionDialogBox();
                            // The reset runs after the dialog opens, so the rows are back at their
                            // starting look before the user retries.
                            makeUiAgainBecauseOfError();
                        }// END RUN
                    });
                }
            }

            @Override
            public void arraySize(final int arraySize) {
                // The row is taken now: the runnable may run after later phases have moved on.
                final int phase = UpdateProcessPhase;
                runOnUiThread(new Runnable() {


                    @Override
                    public void run() {

                        // Uses the captured phase, so a late runnable still writes to the row that
                        // was current when the size arrived.
                        TextView mTextView = (TextView) Activity_Update.this.findViewById(viewIds[phase])
                                .findViewById(R.id.textViewItemSize);


                        mTextView.setText(arraySize + "");

                        // Rebinds mProgress to the current row's bar so arrayIndex acts on it.
                        mProgress = (RoundCornerProgressBar) Activity_Update.this.findViewById(viewIds[phase])
                                .findViewById(R.id.progressBar);

                        // The row's item count becomes the bar's maximum; for example, 40 items
                        // means each arrayIndex step fills one fortieth.
                        mProgress.setMax(arraySize);

                    }// END RUN
                });
            }

            @Override
            public void arrayIndex(final int arrayIndex) {
                // Captured for the same reason as in arraySize.
                final int phase = UpdateProcessPhase;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        TextView mTextView = (TextView) Activity_Update.this.findViewById(viewIds[phase])
                                .findViewById(R.id.textViewItemIndex);


                        mTextView.setText(arrayIndex + "");

                        // Fills the bar that the last arraySize bound; with a maximum of 40, an
                        // index of 10 shows a quarter full.
                        mProgress.setProgress(arrayIndex);

                    }// END RUN
                });
            }
        });

        // Starts only after the listener is set.
        mUpdate.beginNewUpdateTAKEALL();
    }

    /**
     * Puts button1 into endless mode with progress 20 as the busy sign during a download;
     * makeUiAgainBecauseOfError sets the same button to 0.
     */
    private void linearProgress() {

        final ActionProcessButton progressButton = (ActionProcessButton) findViewById(R.id.button1);
        progressButton.setMode(ActionProcessButton.Mode.ENDLESS);
        progressButton.setProgress(20);
    }

    private void makingBottomViews() {
        for (int i = 0; i < viewIds.length; i++) {

            // Each row takes its title from viewTitles at the same index.
            setFace.TextView((TextView) findViewById(viewIds[i]).findViewById(R.id.textViewItemTitle), viewTitles[i],
                    FONT_BYEKAN);
            setFace.TextView((TextView) findViewById(viewIds[i]).findViewById(R.id.textViewItemIndex), null,
                    FONT_BYEKAN);
            setFace.TextView((TextView) findViewById(viewIds[i]).findViewById(R.id.textViewItemSize), null,
                    FONT_BYEKAN);

        }
    }

    /**
     * Returns every row to its starting look (counters "0", done marks and counters hidden, bars
     * visible) and the counts to the first row before a retry.
     */
    private void makeUiAgainBecauseOfError() {
        // Sends the retry's first counts back to the first row.
        UpdateProcessPhase = 0;
        for (int i = 0; i < viewIds.length; i++) {
            findViewById(viewIds[i]).findViewById(R.id.imageViewDone)
                    .setVisibility(View.GONE);

            setFace.TextView((TextView) findViewById(viewIds[i]).findViewById(R.id.textViewItemIndex),
                    "0",
                    FONT_BYEKAN);

            setFace.TextView((TextView) findViewById(viewIds[i]).findViewById(R.id.textViewItemSize),
                    "0",
                    FONT_BYEKAN);

            findViewById(viewIds[i]).findViewById(R.id.itemNumbers)
                    .setVisibility(View.GONE);

            findViewById(viewIds[i]).findViewById(R.id.progressBar)
                    .setVisibility(View.VISIBLE);

        }


        setFace.TextView(topTitle, "اشکال در دریافت داده از سرور ...", FONT_BYEKAN);

        final ActionProcessButton progressButton = (ActionProcessButton) findViewById(R.id.button1);
        progressButton.setMode(ActionProcessButton.Mode.ENDLESS);
        // Unlike linearProgress, this uses progress 0 while the error title is shown.
        progressButton.setProgress(0);

    }
}
