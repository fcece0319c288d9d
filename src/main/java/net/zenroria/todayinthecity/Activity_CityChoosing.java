/*
 * Lets the user switch the current city. onCreate builds a request naming GetAllCityList,
 * getTokenFromServer waits for a token, GetJsonAndUpdateUI fetches the cities into cityDatas and
 * stopProgressbar binds them to the grid. Tapping a city other than the saved one fades the screen
 * out, and a background thread then saves that city, resets the update times, drops the records
 * held through six parsers and hands over to Activity_Update. Any server or parse error shows a
 * toast and closes the screen.
 */
package net.zenroria.todayinthecity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.setFace;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import net.zenroria.todayinthecity.Adapter.GridView_CityChoosing_Adapter;
import net.zenroria.todayinthecity.dbConfig.cityData;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.jsonParser.parserEvents;
import net.zenroria.todayinthecity.jsonParser.parserEventsNew;
import net.zenroria.todayinthecity.jsonParser.parserEventsPlaceCategoryMatcher;
import net.zenroria.todayinthecity.jsonParser.parserGroups;
import net.zenroria.todayinthecity.jsonParser.parserInstitution;
import net.zenroria.todayinthecity.jsonParser.parserPlaces;
import net.zenroria.todayinthecity.masterActivities.masterActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_CityChoosing extends masterActivity {
	GridView mGrid;
	SmoothProgressBar	mProgressBar1;
	/**
	 * Filled only in GetJsonAndUpdateUI and handed whole to the adapter, so a grid position is
	 * also the index into this list that the click handler reads.
	 */
	ArrayList<cityData> cityDatas = new ArrayList<cityData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated views pick it
		// up.
		this.setTheme(R.style.Theme_Todayincity);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citychoosing);
		setPublicVariables();
		setupActionBar(ACTIVITY_CITY_CHOOSING);
		mProgressBar1 = (SmoothProgressBar) findViewById(R.id.progressbar);
		mProgressBar1.setSmoothProgressDrawableInterpolator(new AccelerateDecelerateInterpolator());
		mProgressBar1.progressiveStart();
		mGrid = (GridView) findViewById(R.id.gridView);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long id) {
				// Choosing the city that is already saved only shows a toast; nothing is cleared
				// or reloaded.
				if (cityDatas.get(i).getCityId() == mPreference.getCityId()) {
					UIToaster("شهر فعلی شما "+cityDatas.get(i).getName()+" می باشد.");
				} else {
					mProgressBar1.setVisibility(View.VISIBLE);
					mProgressBar1.setIndeterminate(true);
					mProgressBar1.progressiveStart();
					// Both views fade over 1000 ms and are never restored, since the thread below
					// finishes the activity.
					ViewPropertyAnimator.animate(mGrid).setDuration(1000).alpha(0).start();
					ViewPropertyAnimator.animate(findViewById(R.id.frameLayout)).setDuration(1000).translationY(-100).alpha(0).start();
					new Thread(new Runnable() {
						@Override
						public void run() {
							mPreference.setCityName(cityDatas.get(i).getName());
							mPreference.setCityId(cityDatas.get(i).getCityId());
							mPreference.setCityImage(cityDatas.get(i).getImageURL());
							mPreference.setCityLat(String.valueOf(cityDatas.get(i).getLat()));
							mPreference.setCityLon(String.valueOf(cityDatas.get(i).getLon()));
							mPreference.setCityPhoneCode(cityDatas.get(i).getCityPhone());


							mPreference.clearDashboardLastVisitTime();

							UIToaster("درحال حذف اطلاعات اضافی از دستگاه شما ...");
							// The category, event and place update times are reset to one fixed
							// early value in the same step that drops the stored records below.
							mPreference.setCategoryUpdateTime("2015-01-01");
							mPreference.setEventUpdateTime("2015-01-01");
							mPreference.setPlaceUpdateTime("2015-01-01");
							mPreference.setFirstTimeUpdate(false);

							new parserEvents(getActivity()).dropRecords();

							new parserEventsNew(getActivity()).dropRecords();

							new parserPlaces(getActivity()).dropRecords();

							new parserGroups(getActivity()).dropRecords();

							new parserEventsPlaceCategoryMatcher(getActivity()).dropRecords();

							new parserInstitution(getActivity()).dropRecords();

							// Calling finish after startActivity takes this screen off the back
							// stack, so going back from the update screen does not return here.
							Intent go = new Intent(getActivity(), Activity_Update.class);
							startActivity(go);
							finish();
						}
					}).start();
				}
			}
		});
		JSONObject jsonObject = new JSONObject();
		try { jsonObject.put("function", "GetAllCityList"); } catch (JSONException e) { e.printStackTrace(); }
		getTokenFromServer(jsonObject);
		setFace.TextView((TextView) findViewById(R.id.textView), null,FONT_BYEKAN);
	}

	private void getTokenFromServer(JSONObject mObject) {
		tHelper.setListener(new tokenListener() {
			// mToken is assigned before getSecureLink turns the request object into the URL that
			// GetJsonAndUpdateUI fetches.
			@Override public void newToken(String token) { mToken = token; GetJsonAndUpdateUI(getSecureLink(mObject, false));}
			@Override public void error(Throwable err) { UIToaster("اشکال در ارتباط با سرور"); finish();}});
		tHelper.getToken();
	}

	private void stopProgressbar(){
		// Posting to the UI thread lets this run from the request callbacks whatever thread they
		// use. Besides stopping the bar it binds the adapter, so on errors it still shows whatever
		// cities were parsed before the screen closes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GridView_CityChoosing_Adapter adapt = new GridView_CityChoosing_Adapter(getActivity(), cityDatas);
				if (adapt.getCount()==1) {mGrid.setNumColumns(1);}
				mGrid.setAdapter(adapt);
				mProgressBar1.progressiveStop();
				mProgressBar1.setVisibility(View.GONE);
				mProgressBar1.setIndeterminate(false);
				mGrid.setVisibility(View.VISIBLE);
			}
		});
	}

	private void GetJsonAndUpdateUI(String URL){
		jsonReq mj = new jsonReq(getActivity());
		mj.setResponsListner(new jsonReq.responseEventListner() {
			@Override
			public void onComplet(JSONObject result) {
				try {
					JSONArray jsonCities=result.getJSONArray("cities");
					// A missing key or wrong type throws JSONException and aborts the whole loop;
					// cities added before that point stay in the list.
					for (int i=0;i<jsonCities.length();i++){
						JSONObject data=jsonCities.getJSONObject(i);
						String cityId=data.getString("city_id");
						String cityName=data.getString("title");
						String CityImage=data.getString("image_file_name");
						String LatLon=data.getString("coordinate_map"); // 35.712956, 51.362712
						String engTitle=data.getString("title_en");
						int phone = data.getInt("city_code");
						// Example: "35.712956, 51.362712" splits into "35.712956" and "
						// 51.362712"; Double.parseDouble ignores the leading space, giving
						// latitude 35.712956 and longitude 51.362712.
						String coardinate[]=LatLon.split(",");
						// city_id arrives as a string and is converted with Integer.valueOf, while
						// city_code is read directly as an int.
						cityDatas.add(new cityData(Integer.valueOf(cityId),cityName,CityImage,Double.parseDouble(coardinate[0]),Double.parseDouble(coardinate[1]),phone, engTitle));
					}
					stopProgressbar();
				} catch (JSONException e) {
					stopProgressbar();
					UIToaster("اشکال در ارتباط با سرور ...");
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void onError(Throwable error) {
				error.printStackTrace();
				stopProgressbar();
				UIToaster("اشکال در ارتباط با سرور ...");
				finish();
			}
		});
		mj.sendGetRequestTo(URL, null);
	}
}
