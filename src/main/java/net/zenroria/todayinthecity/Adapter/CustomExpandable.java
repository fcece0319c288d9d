/*
 * Drawer menu list that keeps at most one group open and acts on clicks. Child clicks open
 * Activity_Categories for the clicked child id and close the host activity's right drawer. Group
 * clicks are matched by their distance from the end of the list. The fifth-from-last group opens
 * an email invitation dialog, and the last four groups each start a separate screen. On confirm,
 * the dialog checks the email, waits for a token from tokenHelper, sends an encrypted GET request
 * through jsonReq, and reports the result in toasts on the UI thread.
 */
package net.zenroria.todayinthecity.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;

import net.zenroria.todayinthecity.Activity_AboutUs;
import net.zenroria.todayinthecity.Activity_Categories;
import net.zenroria.todayinthecity.Activity_Setting;
import net.zenroria.todayinthecity.Activity_SubmitNewPlace;
import net.zenroria.todayinthecity.Activity_SubmitNewRooydad;
import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.functions.ixvevikKeyboard;
import net.zenroria.todayinthecity.functions.tokenHelper;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterActivity;

import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.CustomDialog;

public class CustomExpandable extends ExpandableListView implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener {
	private static final String TAG = "CustomExpandable";
	/**
	 * Position of the group that is open now, or -1 when none is; onGroupExpand sets it and
	 * onGroupCollapse clears it.
	 */
	private int oldSelected = -1;

	public CustomExpandable(Context context) {
		super(context);
		setlisteners();
	}

	public CustomExpandable(Context context, AttributeSet attrs) {
		super(context, attrs);
		setlisteners();
	}

	public CustomExpandable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setlisteners();
	}

	/**
	 * Every constructor calls this, so the view handles its own callbacks whether it is built in
	 * code or inflated from XML.
	 */
	private void setlisteners() {
		setOnGroupCollapseListener(this);
		setOnGroupExpandListener(this);
		setOnChildClickListener(this);
		setOnGroupClickListener(this);

	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		Log.d(TAG, "collapsed=" + groupPosition);
		oldSelected = -1;

	}

	@Override
	public void onGroupExpand(int groupPosition) {
		Log.d(TAG, "expand=" + groupPosition);
		// keep only one group expanded at a time
		if (oldSelected != -1) {

			this.collapseGroup(oldSelected);
		}
		// This runs after collapseGroup because collapsing fires onGroupCollapse, which resets the
		// field to -1; in the other order the new position would be lost.
		oldSelected = groupPosition;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The child's row id becomes the long "cat" extra, and FLAG_ACTIVITY_CLEAR_TOP reuses an
		// existing Activity_Categories in the task by clearing the activities above it; the next
		// line requires the context to be a masterActivity, or the cast throws.
		Intent go = new Intent(getContext(), Activity_Categories.class);
		go.putExtra("cat", id);
		go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getContext().startActivity(go);
		((masterActivity) getContext()).mDrawerLayout.closeDrawer(Gravity.RIGHT);

		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		// The switch key counts from the end. With 8 groups, group 3 gives 8-3=5 (the invite
		// dialog) and group 7 gives 1 (settings); groups 0 to 2 fall to default and only expand.
		int sizeAll = parent.getExpandableListAdapter().getGroupCount();
		// the last groups are fixed menu entries, counted from the end
		switch (sizeAll - groupPosition) {
		case 5:
			// Light, right-to-left dialog using the b_yekan font; the customdialogcontent layout
			// supplies the editText that onConfirmClick reads.
			CustomDialog.Builder builder = new CustomDialog.Builder(getContext(),
					setFace.string("لطفا ایمیل دوست خود را وارد کنید",
							Typeface.createFromAsset(getContext().getAssets(), "fonts/b_yekan.TTF")),
					"ارسال");
			builder.darkTheme(false);
			builder.typeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/b_yekan.TTF"));
			builder.titleColor(Color.BLACK);
			builder.titleTextSize(20);
			builder.rightToLeft(true);
			final CustomDialog customListDialog = builder.build();

		           customListDialog.setCustomView(View.inflate(getContext(), R.layout.customdialogcontent, null));
					customListDialog.setClickListener(new CustomDialog.ClickListener() {

						@Override
						public void onConfirmClick() {
							String Peygham = ((EditText) customListDialog.findViewById(R.id.editText))
									.getText()
									.toString();

							jsonReq mj = new jsonReq(getContext());
							// Both callbacks post their toasts through runOnUiThread, so they work
							// whatever thread jsonReq calls them on; this needs the context to be
							// an Activity.
							final jsonReq.responseEventListner invited = new jsonReq.responseEventListner() {

								@Override
								public void onError(Throwable error) {
									((Activity) getContext()).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getContext(),
													setFace.string("اشکال در ارسال دعوت نامه... لطفا بعدا دوباره امتحان نمایید",
																   Typeface.createFromAsset(getContext().getAssets(), "fonts/b_yekan.TTF")),
													1500).show();
										}
									});
									error.printStackTrace();
								}

								@Override
								public void onComplet(JSONObject result) {
									((Activity) getContext()).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												// Only a "result" string equal to "true" counts as
												// success; if the key is missing, the JSONException
												// is just printed and no toast appears.
												if ((result.getString("result").equals("true"))) {
													Toast.makeText(getContext(),
															setFace.string("دعوت نامه با موفقیت ارسال شد",
																		   Typeface.createFromAsset(getContext().getAssets(), "fonts/b_yekan.TTF")),
															1500).show();
												} else {
													Toast.makeText(getContext(),
															setFace.string("اشکال در ارسال دعوت نامه... لطفا بعدا دوباره امتحان نمایید",
															Typeface.createFromAsset(getContext().getAssets(), "fonts/b_yekan.TTF")),
															1500)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});

								}
							};
							mj.setResponsListner(invited);
							// The only email check is that the text contains "@"; otherwise the
							// keyboard is hidden, a toast is shown and cancel is not called.
							if(Peygham.contains("@")){
							myPreference mPreference = new myPreference(getContext());
							tokenHelper mToken = new tokenHelper(getContext());
							// The invite is sent only once a token arrives. A token error is
							// reported as a failed invite.
							mToken.setListener(new tokenListener() {

								@Override
								public void newToken(String token) {
									 // Payload of user id, email and function name; it is
									 // encrypted into the URL path and followed by the device id
									 // and "/doEncrypt/0".
									 JSONObject mObject = new JSONObject();
									 try {
										mObject.put("user_id", mPreference.getUserId());
										 mObject.put("email", Peygham);
										 mObject.put("function", "Invitations");
									 	} catch (JSONException e) {
											e.printStackTrace();
										}
									 mj.sendGetRequestTo(getContext().getString(R.string.URL_Secure_Link) + mToken.enCrypt(mObject.toString())+"/deviceId/"+mToken.getUniqueId()+"/doEncrypt/0", null);	
								}

								@Override
								public void error(Throwable err) {
									invited.onError(err);
								}
							});
							mToken.getToken();
							
							// This runs right after getToken without waiting for the token
							// listener; the email text was already copied into Peygham, so closing
							// the dialog does not lose it.
							customListDialog.cancel();
							}else {
								ixvevikKeyboard.hideKeyboard(getContext());
								Toast.makeText(getContext(),
										setFace.string("لطفا ایمیل معتبر وارد نمایید",
												Typeface.createFromAsset(getContext().getAssets(), "fonts/b_yekan.TTF")),
										1500).show();	
								}
						}

						@Override
						public void onCancelClick() {
						}
					});
					
					customListDialog.show();
			break;
		case 4:
			// The four fixed entries below start their screens with no extras or flags.
			Intent go = new Intent(getContext(), Activity_SubmitNewPlace.class);
			getContext().startActivity(go);
			break;
		case 3:
			go = new Intent(getContext(), Activity_SubmitNewRooydad.class);
			getContext().startActivity(go);
			break;
		case 2:
			go = new Intent(getContext(), Activity_AboutUs.class);
			getContext().startActivity(go);
			break;
		case 1:
			go = new Intent(getContext(), Activity_Setting.class);
			getContext().startActivity(go);
			break;

		default:
			break;
		}

		// expandGroup returns false when the group is already open, and the list's default
		// handling then collapses it. A click therefore toggles every group, including those that
		// also launched something above.
		return super.expandGroup(groupPosition);
	}
	


}
