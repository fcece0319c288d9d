/*
 * Shows and hides the endless progress button in the action bar's custom view. Both methods post
 * their work with runOnUiThread, so they may be called from background threads. Both cast the
 * Context, so it must be a SherlockFragmentActivity whose custom action bar view contains
 * top_progressbutton.
 */
package net.zenroria.todayinthecity.functions;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dd.processbutton.iml.ActionProcessButton;

import net.zenroria.todayinthecity.R;

public class Actionbar_ProgressBar {
	public static void StartProgress(final Context activity){
		Activity activityReal=(Activity)activity;
		activityReal.runOnUiThread(new Runnable() {
			public void run() {
				ActionProcessButton pb=(ActionProcessButton)((SherlockFragmentActivity)activity).getSupportActionBar().getCustomView().findViewById(R.id.top_progressbutton);
				pb.setVisibility(View.VISIBLE);
				pb.setMode(ActionProcessButton.Mode.ENDLESS);
				pb.setProgress(20);
			}
		});
	}
	public static void StopProgress(final Context activity){
		Activity activityReal=(Activity)activity;
		activityReal.runOnUiThread(new Runnable() {
			public void run() {
				ActionProcessButton pb=(ActionProcessButton)((SherlockFragmentActivity)activity).getSupportActionBar().getCustomView().findViewById(R.id.top_progressbutton);
				// Resetting to 0 before hiding leaves the button idle for the next start.
				pb.setProgress(0);
				pb.setVisibility(View.GONE);
			}
		});
	}
}
