/*
 * Builds the main dashboard tab as a tile layout. The tiles come from a list of dashboard entries,
 * either passed to newInstance or, when none was set, loaded from the parser's main-view data.
 * tileMaker_Big turns each entry into a tile, choosing the layout by the entry's tag and the image
 * name by the tile's shape through getSpecialIconForAdvertisement. A date tile, made by
 * tileMaker_Date, is always second. It shows today in civil, Persian and Islamic calendars, plus
 * stored weather values cleaned by removeUnnecessaryWeatherFormat. The entry list is a static
 * field, so every instance shares it.
 */
package net.zenroria.todayinthecity.dashboardTabs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvevik.metro.metroLayout;
import com.ixvevik.utils.calendar.CivilDate;
import com.ixvevik.utils.calendar.DateConverter;
import com.ixvevik.utils.calendar.IslamicDate;
import com.ixvevik.utils.calendar.PersianDate;
import com.ixvevik.utils.persian.setFace;

import java.util.ArrayList;

import net.zenroria.todayinthecity.R;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.functions.myPreference;
import net.zenroria.todayinthecity.jsonParser.parserDashboard;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

public final class dashboardFragment_Main extends Fragment {
    // -----------------------------------------------------------------------------------
    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * Static, so it keeps its value across instances and view rebuilds. onCreateView loads it only
     * while it is still null.
     */
    private static ArrayList<dashboardData> ALLLDATA;
    Typeface  FONT;
    /**
     * Tile backgrounds are picked by slot index modulo 7; for example, index 9 gives 9 % 7 = 2,
     * which is "#e67e21".
     */
    private String[] colors = {"#27ae60", "#e84c3c", "#e67e21", "#8e44ad", "#1abc9c", "#4f80ff", "#f1c40e"};
    // -----------------------------------------------------------------------------------
    private String mContent = "???";
    // -----------------------------------------------------------------------------------
    public static dashboardFragment_Main newInstance(ArrayList<dashboardData> followData) {
        dashboardFragment_Main fragment = new dashboardFragment_Main();
        // The list goes into the static field, not into fragment arguments, so any later instance
        // shows whatever list was set last.
        ALLLDATA = followData;
        return fragment;
    }
    // -----------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT))
            mContent = savedInstanceState.getString(KEY_CONTENT);
    }
    // -----------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no list supplied, for example when a new process rebuilds the fragment, the parser
        // provides the main-view entries.
        if (ALLLDATA == null) {
            parserDashboard mParser = new parserDashboard(getActivity());
            ALLLDATA = mParser.getMainViewData();
        }

        // FONT must be set before any tileMaker call, because each of them passes it to setFace.
        FONT=Typeface.createFromAsset(getActivity().getAssets(), "fonts/b_yekan.TTF");
        metroLayout m=new metroLayout(getActivity(), 3);

        // Entry 0 is added first, with the same 2, 2 arguments that entry 7 gets and a blue
        // background.
        if(ALLLDATA.size()>0){
            m.addCustomizeTile(2, 2, tileMaker_Big(ALLLDATA.get(0).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(0).getImageUrl()),ALLLDATA.get(0).getTag()), null, Color.BLUE);
        }

        // The date tile is added unconditionally, so the layout holds at least this tile even when
        // the entry list is empty.
        m.addCustomizeTile(1, 1, tileMaker_Date(), null, Color.parseColor("#17a085"));
        // Entries are added in a fixed order: 0, date, 3, 2, 1, 4, 8, 11, 7, 10, 6, 12, 9, 5, 13,
        // 14, 15. Each is added only if the list is long enough, and entries past index 15 never
        // get a tile. The 1, 1 and 2, 2 tiles pass true to getSpecialIconForAdvertisement.
        if(ALLLDATA.size()>3)       m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(3).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(3).getImageUrl()),ALLLDATA.get(3).getTag()), null, Color.parseColor(colors[1 % colors.length]));
        if(ALLLDATA.size()>2)       m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(2).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(2).getImageUrl()),ALLLDATA.get(2).getTag()), null, Color.parseColor(colors[2 % colors.length]));
            // The 1, 2 tiles pass false, so they get the second name of a comma-separated image
            // pair.
            if(ALLLDATA.size()>1)       m.addCustomizeTile(1, 2, tileMaker_Big(ALLLDATA.get(1).getTitle(),getSpecialIconForAdvertisement(false,ALLLDATA.get(1).getImageUrl()),ALLLDATA.get(1).getTag()), null, Color.GREEN);
            if(ALLLDATA.size()>4)       m.addCustomizeTile(1, 2, tileMaker_Big(ALLLDATA.get(4).getTitle(),getSpecialIconForAdvertisement(false,ALLLDATA.get(4).getImageUrl()),ALLLDATA.get(4).getTag()), null, Color.RED);
            // The color index follows the slot, not the entry number: 5 % 7 = 5 gives "#4f80ff"
            // for entry 8.
            if(ALLLDATA.size()>8)       m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(8).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(8).getImageUrl()),ALLLDATA.get(8).getTag()), null, Color.parseColor(colors[5 % colors.length]));
            if(ALLLDATA.size()>11)      m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(11).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(11).getImageUrl()),ALLLDATA.get(11).getTag()), null, Color.parseColor(colors[6 % colors.length]));
            if(ALLLDATA.size()>7)       m.addCustomizeTile(2, 2, tileMaker_Big(ALLLDATA.get(7).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(7).getImageUrl()),ALLLDATA.get(7).getTag()), null, Color.parseColor(colors[7 % colors.length]));
            if(ALLLDATA.size()>10)      m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(10).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(10).getImageUrl()),ALLLDATA.get(10).getTag()), null, Color.parseColor(colors[8 % colors.length]));
            if(ALLLDATA.size()>6)       m.addCustomizeTile(1, 2, tileMaker_Big(ALLLDATA.get(6).getTitle(),getSpecialIconForAdvertisement(false,ALLLDATA.get(6).getImageUrl()),ALLLDATA.get(6).getTag()), null, Color.parseColor(colors[9 % colors.length]));
            if(ALLLDATA.size()>12)      m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(12).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(12).getImageUrl()),ALLLDATA.get(12).getTag()), null, Color.parseColor(colors[10 % colors.length]));
            if(ALLLDATA.size()>9)       m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(9).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(9).getImageUrl()),ALLLDATA.get(9).getTag()), null, Color.parseColor(colors[11 % colors.length]));
            if(ALLLDATA.size()>5)       m.addCustomizeTile(1, 2, tileMaker_Big(ALLLDATA.get(5).getTitle(),getSpecialIconForAdvertisement(false,ALLLDATA.get(5).getImageUrl()),ALLLDATA.get(5).getTag()), null, Color.parseColor(colors[12 % colors.length]));
            if(ALLLDATA.size()>13)      m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(13).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(13).getImageUrl()),ALLLDATA.get(13).getTag()), null, Color.parseColor(colors[13 % colors.length]));
            if(ALLLDATA.size()>14)      m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(14).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(14).getImageUrl()),ALLLDATA.get(14).getTag()), null, Color.parseColor(colors[14 % colors.length]));
            // 15 % 7 = 1, so this tile gets "#e84c3c", the same color as entry 3's tile.
            if(ALLLDATA.size()>15)      m.addCustomizeTile(1, 1, tileMaker_Big(ALLLDATA.get(15).getTitle(),getSpecialIconForAdvertisement(true,ALLLDATA.get(15).getImageUrl()),ALLLDATA.get(15).getTag()), null, Color.parseColor(colors[15 % colors.length]));

        m.setHideAnimation(metroLayout.hideAnim.noAnim);

        // The tile layout itself is returned as the fragment's root view, and container is not
        // used.
        return m;
    }
    // -----------------------------------------------------------------------------------
    // A comma-separated value holds two image names: the first for square tiles, the second for wide ones
    private String getSpecialIconForAdvertisement(boolean Square, String url) {
        // A url with no comma is returned unchanged, with no path prefix. With a comma, the chosen
        // part is appended to the URL_ImagePath string. For example, "a.png,b.png" with Square
        // false gives the prefix plus "b.png".
        if(url.contains(",")){
            String[]urls=url.split(",");
            if(Square)
                url=getActivity().getString(R.string.URL_ImagePath)+urls[0];
            else
                url=getActivity().getString(R.string.URL_ImagePath)+urls[1];
        }
        return url;
    }
    // -----------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, this.mContent);
    }
    // -----------------------------------------------------------------------------------
    public RelativeLayout tileMaker_Date() {
        // Inflated with no parent; the tile layout attaches it later through addCustomizeTile.
        RelativeLayout view = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_date, null);
        myPreference mPreference=new myPreference(getActivity());

        // -----------------------------------------------------------------------------------
        mPreference.getCurrentTime();

        // ---Set Date---
        CivilDate Today =new CivilDate();


        // Both conversions start from the same CivilDate, so all three calendars show the same
        // day.
        PersianDate persianToday = DateConverter.civilToPersian(Today);
        IslamicDate islamicToday= DateConverter.civilToIslamic(Today);



        // The day number uses a different font, loaded from assets on every call, while the other
        // date texts use FONT.
        setFace.TextView((TextView) view.findViewById(R.id.textView_day), persianToday.getDayOfMonth()+"", Typeface.createFromAsset(getActivity().getAssets(), "fonts/yn.ttf"));
        setFace.TextView((TextView) view.findViewById(R.id.textView_month), persianToday.getMonthName(), FONT);
        setFace.TextView((TextView) view.findViewById(R.id.textView_miladi), Today.getDayOfMonth()+" "+Today.getMonthName(), FONT);

        setFace.TextView((TextView) view.findViewById(R.id.textView_hejri), islamicToday.getDayOfMonth()+" "+islamicToday.getMonthName(), FONT);

        // ---Set Weather---
        String ImageURL =  mPreference.getWeatherIcon();
        // Weather values arrive as stored strings and are formatted only when displayed.
        String Temperature = mPreference.getWeatherTemp();
        String TemperatureMin =  mPreference.getWeatherTempMin();
        String TemperatureMax =  mPreference.getWeatherTempMax();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(ImageURL.trim(), (ImageView) view.findViewById(R.id.imageView));

        setFace.TextView((TextView) view.findViewById(R.id.textView_title), removeUnnecessaryWeatherFormat(Temperature,""), Typeface.createFromAsset(getActivity().getAssets(), "fonts/yn.ttf"));
        // Min and max each get a degree sign: "12.6" and "20" give "13°/20°", and a ".."
        // placeholder gets no sign.
        setFace.TextView((TextView) view.findViewById(R.id.textView_min_max), removeUnnecessaryWeatherFormat(TemperatureMin,"\u00b0")+"/"+removeUnnecessaryWeatherFormat(TemperatureMax,"\u00b0"), FONT);

        // The icon is hidden only when the stored URL is exactly empty. The untrimmed value is
        // compared here, though the trimmed one was passed to displayImage.
        if(ImageURL.equals("")) view.findViewById(R.id.imageView).setVisibility(View.GONE);

        // The fixed tag "date-0" sets this tile apart from entry tiles, which carry the entry's
        // own tag.
        view.setTag("date-0");
        return view;
    }
    // -----------------------------------------------------------------------------------
    private String removeUnnecessaryWeatherFormat(String Temperature,String param) {
        // Steps in order: round a decimal, keep the text before the first comma, cut to three
        // characters, and use ".." for empty input. For example, "-12.7" rounds to -13, giving
        // "-13". The dot is tested first, so "1.5,2" fails to parse and becomes "..". Null input
        // also ends as "..", because contains throws inside the try.
        try {
            if (Temperature.contains(".")) {
                Temperature = Math.round(Double.valueOf(Temperature)) + "";
            }

            if (Temperature.contains(","))
                Temperature = Temperature.split(",")[0];

            // The three-character cap keeps "-13" but turns "1234" into "123".
            if (Temperature.length() > 3)
                Temperature = Temperature.substring(0, 3);

            if (Temperature.equals(""))
                Temperature = "..";
        } catch (Exception e) {
            Temperature = "..";
        } finally {
            // finally runs after the catch too, so param is appended on every path except the ".."
            // placeholder.
            if (!Temperature.equals("..")) Temperature += param;
        }
        return  Temperature;
    }
    // -----------------------------------------------------------------------------------
    private RelativeLayout tileMaker_Big(String mTitle, String imageUrl, String Tag) {
        RelativeLayout view;
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Tags containing "category" get dashboard_maintile with default image options. All others
        // get dashboard_large, with options taken from the application, which must be a
        // masterApplication for the cast to succeed.
        if(Tag.contains("category")){
            view = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_maintile, null);
            imageLoader.displayImage(imageUrl.trim(), (ImageView) view.findViewById(R.id.imageView));
        } else {
            view = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_large, null);

            imageLoader.displayImage(imageUrl.trim(), (ImageView) view.findViewById(R.id.imageView),
                    ((masterApplication) getActivity().getApplication()).getSpecialDisplayImageOption()
            );
        }
        // Set Title
        setFace.TextView((TextView) view.findViewById(R.id.textView_title), mTitle, FONT);
        // The entry's tag is copied onto the tile view, so each tile carries the tag of the entry
        // it shows.
        view.setTag(Tag);
        return view;
    }
    // -----------------------------------------------------------------------------------
    private RelativeLayout tileMaker_Weather() {
        RelativeLayout view = (RelativeLayout) View.inflate(getActivity(), R.layout.dashboard_weather, null);
        myPreference mPreference=new myPreference(getActivity());


        // ---Set Weather---
        String ImageURL = mPreference.getWeatherIcon();
        String Temperature = mPreference.getWeatherTemp();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(ImageURL.trim(), (ImageView) view.findViewById(R.id.imageView));

        try {
            // Unlike removeUnnecessaryWeatherFormat, decimals are truncated, not rounded: "12.9"
            // gives "12" and then "12℃". Empty or failing input, including null, gives "NA" with
            // no unit.
            if (Temperature.contains("."))
                Temperature = Temperature.split("\\.")[0];

            if (Temperature.contains(","))
                Temperature = Temperature.split(",")[0];

            if (Temperature.length() > 3)
                Temperature = Temperature.substring(0, 3);

            if (Temperature.equals(""))
                Temperature = "NA";
        } catch (Exception e) {
            Temperature = "NA";
        } finally {
            if (!Temperature.equals("NA")) Temperature += "\u2103";
        }

        setFace.TextView((TextView) view.findViewById(R.id.textView_title), Temperature, FONT);

        // As in the date tile, the icon view is removed only for an exactly empty URL.
        if(ImageURL.equals("")) view.findViewById(R.id.imageView).setVisibility(View.GONE);

        // Tagged "weather" so this tile can be told apart from the date and entry tiles.
        view.setTag("weather");
        return view;
    }
}
