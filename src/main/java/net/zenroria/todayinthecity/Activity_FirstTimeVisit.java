/*
 * Runs the first-visit onboarding as a ViewPager with a circle indicator, driven by click handlers
 * bound from the layouts. cityChoosing saves a city from the local DataManager store to
 * mPreference and moves to page 1, the two favorite handlers toggle group ids in allFavoriteData,
 * and enterApp turns those ids into followData rows before starting Activity_Update. signIn and
 * register open their screens for result under code 217, and a result of 1 also leads to
 * Activity_Update. Back steps through pages, needs a second press within two seconds to leave, and
 * is ignored once entry has begun.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.selrora.datamanagementefficient.user.DataManager;
import net.zenroria.todayinthecity.dbConfig.cityData;
import net.zenroria.todayinthecity.dbConfig.favoriteData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.groupsData;
import net.zenroria.todayinthecity.fragments.BaseSampleActivity;
import net.zenroria.todayinthecity.fragments.firstTimeFragmentAdapter;
import net.zenroria.todayinthecity.functions.ixvevikResource;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

@SuppressWarnings("deprecation")
public class Activity_FirstTimeVisit extends BaseSampleActivity {
	private static final String TAG = "Activity_FirstTimeVisit";
	ActionProcessButton btnEnter;
	/**
	 * Set by newEnterApp and never cleared, so onBackPressed does nothing once entry starts.
	 */
	boolean updateBegin=false;
	/**
	 * Holds group ids read from view tags; the toggle handlers add or remove them, and newEnterApp
	 * saves one follow record per id.
	 */
	public ArrayList<Integer> allFavoriteData=new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_Todayincity);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firsttime);
		setPublicVariables();
		getSupportActionBar().hide();
		manipulate_ViewPager();
	}

	@SuppressWarnings("ConstantConditions")
	private void manipulate_ViewPager() {
		mPager = (ViewPager) findViewById(R.id.view);
		firstTimeFragmentAdapter adapter = new firstTimeFragmentAdapter(getSupportFragmentManager());
		mPager.setAdapter(adapter);
		// Keeps three pages on each side of the current one retained instead of destroyed while
		// swiping.
		mPager.setOffscreenPageLimit(3);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.view_indicator);
		indicator.setRadius(15.0f);
		indicator.setStrokeWidth(0);
		indicator.setFillColor(Color.parseColor("#fe3a58"));
		indicator.setPageColor(Color.parseColor("#fdb813"));
		indicator.setViewPager(mPager);
		mIndicator = indicator;
	}

	public void changeLayout(View v){
		// Only the tag showRegister shows the register layout; any other tag shows the sign-in
		// layout, and the two are never visible together.
		if (v.getTag().toString().equals("showRegister")){
			findViewById(R.id.layout_register).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_SignIn).setVisibility(View.GONE);
		}else{
			findViewById(R.id.layout_register).setVisibility(View.GONE);
			findViewById(R.id.layout_SignIn).setVisibility(View.VISIBLE);

		}
	}

	public void changeFavoritebackground(View v){
		// tagId stays boxed so remove(Object) deletes the value: tag "5" removes the entry 5,
		// whereas remove(int) would remove whatever sits at index 5.
		Integer tagId = Integer.valueOf(v.getTag().toString());
		if (allFavoriteData.contains(tagId)){
			allFavoriteData.remove(tagId);
			v.setBackgroundColor(Color.TRANSPARENT);
		}else{
			allFavoriteData.add(tagId);
			v.setBackgroundResource(R.drawable.topleftchoosingicon);
		}
	}

	public void click_dashboard_tile(View v){
		Integer tagId = Integer.valueOf(v.getTag().toString());
		if (allFavoriteData.contains(tagId)){
			allFavoriteData.remove(tagId);
			// Unselected tiles get a semi-transparent black mask; selected tiles are shown clear.
			v.findViewById(R.id.click_mask).setBackgroundColor(Color.parseColor("#50000000"));
		}else{
			allFavoriteData.add(tagId);
			v.findViewById(R.id.click_mask).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void signIn(View v) {
		Intent go = new Intent(this,Activity_Sign.class);
		go.putExtra("first", true);
		// 217 is the code matched in onActivityResult; register uses the same code, so both
		// screens end the same way.
		startActivityForResult(go, 217);
	}

	public void register(View v) {
		Intent go = new Intent(this, Activity_Register.class);
		go.putExtra("first", true);
		startActivityForResult(go, 217);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 217){
			// Only result code 1 continues to Activity_Update; any other result leaves the user on
			// this screen.
			if (resultCode == 1){
				Intent go = new Intent(getActivity(), Activity_Update.class);
				startActivity(go);
				overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
				finish();
			}
		}
	}

	private void newEnterApp(View v){
		updateBegin=true;
		int i;
		try {
			DataManager dm = DataManager.getInstance(getActivity());
			if (!dm.isOpen()) {
				dm.open();
			}
			ArrayList<favoriteData> favorites = new ArrayList<>();
			ArrayList<groupsData> groups = new ArrayList<>();

			// Only two levels are gathered: groups whose ParentID is 0 and their direct children.
			ArrayList<groupsData> mParent = dm.find(groupsData.class, "ParentID", 0);
			groups.addAll(mParent);
			for (i = 0; i < mParent.size(); i++) {
				groups.addAll(dm.find(groupsData.class, "ParentID", mParent.get(i).getGroupId()));
			}

			for (i = 0; i < groups.size(); i++) {
				favorites.add(new favoriteData(groups.get(i).getTitle(), groups.get(i).getGroupId(), groups.get(i).getImageUrl()));
			}
			//save default favorite
			for (i = 0; i < allFavoriteData.size(); i++) {
				// A probe holding only the id and empty strings is matched with indexOf, so the
				// lookup relies on favoriteData.equals.
				favoriteData mFave = favorites.get(favorites.indexOf(new favoriteData("", allFavoriteData.get(i), "")));
				// Each selected group becomes one followData row holding its id, name and icon,
				// with 0, 0 and two empty strings in the other fields.
				dm.add(new followData(mFave.getID(),0,0,mFave.getName(),mFave.getIcon(),"",""));
			}
			if (dm.isOpen())dm.close();
		}catch (Exception m){}
		Intent go = new Intent(getActivity(), Activity_Update.class);
		startActivity(go);
		finish();
	}

	public void enterApp(View v) {
		newEnterApp(v);
	}

	public void cityChoosing(View v) {
		// The tag is an index into the list from dm.getAll, so tags must follow the order that
		// call returns.
		int i=Integer.valueOf(v.getTag().toString());
		DataManager dm = DataManager.getInstance(getActivity());
		if (!dm.isOpen())dm.open();
		ArrayList<cityData> cityDatas = dm.getAll(cityData.class);
		mPreference.setCityName(cityDatas.get(i).getName());
		mPreference.setCityId(cityDatas.get(i).getCityId());
		mPreference.setCityImage(cityDatas.get(i).getImageURL());
		mPreference.setCityLat(String.valueOf(cityDatas.get(i).getLat()));
		mPreference.setCityLon(String.valueOf(cityDatas.get(i).getLon()));
		mPreference.setCityPhoneCode(cityDatas.get(i).getCityPhone());
		mPager.setCurrentItem(1, true);
	}

	public void readRules(View v){
		// The dialog shows the userPolicy text right-aligned under a centered white title, with
		// its buttons hidden.
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(), setFace.string("شرایط استفاده از سرویس",null), "");
		builder.darkTheme(false);
		builder.typeface(FONT_BYEKAN);
		builder.titleColor(Color.WHITE);
		builder.contentColor(Color.DKGRAY);
		builder.contentTextSize(12);
		builder.titleAlignment(BaseDialog.Alignment.CENTER);
		builder.contentAlignment(BaseDialog.Alignment.RIGHT);
		builder.content(setFace.string(getString(R.string.userPolicy),null));
		builder.setCustomCompleteViewShow(true);
		CustomDialog customListDialog = builder.build();
		customListDialog.HideButtons();
		customListDialog.show();
	}

	private void getWeatherInBackground(){
		jsonReq mj=new jsonReq(getActivity());
		mj.setResponsListner(new jsonReq.responseEventListner() {
			@Override
			public void onComplet(JSONObject jsonObject) {
				try {
					JSONArray data=jsonObject.getJSONArray("weather");
					mPreference.setWeatherIcon("drawable://" + ixvevikResource.getResourseId(getActivity(), "drawable", "w_" + data.getJSONObject(0).getString("icon")));
					mPreference.setWeatherTemp(jsonObject.getJSONObject("main").getString("temp"));
					mPreference.setWeatherTempMin(jsonObject.getJSONObject("main").getString("temp_min"));
					mPreference.setWeatherTempMax(jsonObject.getJSONObject("main").getString("temp_max"));
				} catch (Exception e) {}
			}
			@Override
			public void onError(Throwable throwable) {}
		});
		// Lat and lon are appended with &, so URL_Weather must already carry a query string; the
		// request is only sent, and the code below runs without waiting for its reply.
		mj.sendGetRequestTo(getResources().getString(R.string.URL_Weather) + "&lat=" + mPreference.getCityLat() + "&lon=" + mPreference.getCityLon(), null);
		mPreference.setFirstActivityStatue(false);
		masterApplication.setExpListAdapter();
		Intent go=new Intent(getActivity(),Activity_Dashboard.class);
		go.putIntegerArrayListExtra("favoriteData", allFavoriteData);
		startActivity(go);
		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		if (!updateBegin) {
			if (mPager.getCurrentItem() != 0) {
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			} else {
				// The first press at page 0 sets exitKey and shows a toast, and a second press
				// within 2000 ms finishes; the Handler only calls run() on the posted Thread and
				// never starts it.
				if (exitKey) {
					finish();
				} else {
					exitKey = true;
					UIToaster(getString(R.string.TOAST_Exit));
					new Handler().postDelayed(new Thread() {
						@Override
						public void run() {
							exitKey = false;
						}
					}, 2000);
				}
			}
		}
	}
}
