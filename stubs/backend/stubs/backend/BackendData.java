/*
 * Stand-in for the data store of the app's own backend, which can't be had here. Everything is
 * kept in memory for the server's life: the seed (stubs/backend/seed.json, read once at start)
 * plus whatever the app submits (users, places, events, comments, likes, follows, visits,
 * uploaded images). Seed days are offsets from the load date, so events always lie in the coming
 * days. The JSON shapes built here are the ones the app's parsers read.
 */
package stubs.backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BackendData {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class City {
        int id, code;
        String title, titleEn, image;
        double lat, lon;
        JSONObject weather;
    }

    static final class Category {
        int id, parent;
        String title, icon;
    }

    static final class Institution {
        int id, city;
        String title, address, tel, site, image;
    }

    static final class Place {
        int id, city, institution, category, visits, baseLikes, submittedBy;
        String title, address, tel, desc, poster, coordinate;
        List<String> album = new ArrayList<>();
        LocalDateTime created;
        LocalDate changed;
    }

    static final class Slot {
        LocalDate date;
        String start, end;
    }

    static final class Event {
        int id, city, category, place, institution, price, discount, visits, baseLikes, submittedBy;
        boolean offer;
        String title, tel, shortDesc, longDesc, poster, coordinate, schedule;
        List<String> album = new ArrayList<>();
        List<Slot> dates = new ArrayList<>();
        LocalDateTime created;
        LocalDate changed;
    }

    static final class Ad {
        int id, city, content, category, visits;
        String kind, page, image, title, desc;
    }

    static final class User {
        int id, city;
        String username, password, mobile, email = "", firstname = "", lastname = "", birthdate = "",
                address = "", avatar = "";
        final Set<Integer> plikes = new LinkedHashSet<>(), elikes = new LinkedHashSet<>(),
                pfollows = new LinkedHashSet<>(), clikes = new LinkedHashSet<>();
    }

    static final class Comment {
        int id, targetId, parent, score;
        String target, username, avatar, text;
        LocalDateTime created;
    }

    /** A registration waiting for its SMS code (keyed by mobile number). */
    static final class Pending {
        User user;
        String code;
    }

    final LocalDate loadDate;
    JSONObject app = new JSONObject();
    final Map<Integer, City> cities = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Institution> institutions = new LinkedHashMap<>();
    final Map<Integer, Place> places = new LinkedHashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final List<JSONObject> tiles = new ArrayList<>();
    final List<JSONObject> announcements = new ArrayList<>();
    final Map<Integer, Ad> ads = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    /** Likes and follows of not-signed-in devices (user id "0"), keyed by device id. */
    final Map<String, User> guests = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    /** Comment votes: "<voter>|<commentId>" to +1 or -1. */
    final Map<String, Integer> votes = new LinkedHashMap<>();
    final Map<String, Pending> pendingRegistrations = new LinkedHashMap<>();
    /** Password-reset codes to user id. */
    final Map<String, Integer> pendingResets = new LinkedHashMap<>();
    final List<String[]> invitations = new ArrayList<>();
    /** Image names the seed refers to; they are served as generated placeholder images. */
    final Set<String> seedImages = new LinkedHashSet<>();
    /** Uploaded images by name. */
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    int nextUserId = 1, nextPlaceId = 1, nextEventId = 1, nextCommentId = 1, nextUpload = 1;

    BackendData(File seedFile) throws Exception {
        loadDate = LocalDate.now();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        load(seed);
    }

    private void load(JSONObject seed) throws JSONException {
        if (seed.has("app")) {
            app = seed.getJSONObject("app");
        }
        JSONArray a = seed.getJSONArray("cities");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            City c = new City();
            c.id = o.getInt("id");
            c.title = o.getString("title");
            c.titleEn = o.optString("title_en", c.title);
            c.lat = o.getDouble("lat");
            c.lon = o.getDouble("lon");
            c.code = o.optInt("code", 0);
            c.image = image(o.optString("image", ""));
            c.weather = o.optJSONObject("weather");
            cities.put(c.id, c);
        }
        a = seed.getJSONArray("categories");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Category c = new Category();
            c.id = o.getInt("id");
            c.parent = o.optInt("parent", 0);
            c.title = o.getString("title");
            c.icon = image(o.optString("icon", ""));
            categories.put(c.id, c);
        }
        a = seed.optJSONArray("institutions");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Institution n = new Institution();
            n.id = o.getInt("id");
            n.city = o.getInt("city");
            n.title = o.getString("title");
            n.address = o.optString("address", "");
            n.tel = o.optString("tel", "");
            n.site = o.optString("site", "");
            n.image = image(o.optString("image", ""));
            institutions.put(n.id, n);
        }
        a = seed.optJSONArray("places");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Place p = new Place();
            p.id = o.getInt("id");
            p.city = o.getInt("city");
            p.institution = o.optInt("institution", 0);
            p.category = o.getInt("category");
            p.title = o.getString("title");
            p.address = o.optString("address", "");
            p.tel = o.optString("tel", "");
            p.desc = o.optString("desc", "");
            p.poster = image(o.optString("poster", ""));
            p.album = images(o.optJSONArray("album"));
            p.coordinate = o.has("lat") ? o.getDouble("lat") + "," + o.getDouble("lon") : "";
            p.created = loadDate.plusDays(o.optInt("created", 0)).atTime(10, 0);
            p.changed = loadDate;
            p.visits = o.optInt("visits", 0);
            p.baseLikes = o.optInt("likes", 0);
            places.put(p.id, p);
            nextPlaceId = Math.max(nextPlaceId, p.id + 1);
        }
        a = seed.optJSONArray("events");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Event e = new Event();
            e.id = o.getInt("id");
            e.city = o.getInt("city");
            e.category = o.getInt("category");
            e.place = o.optInt("place", 0);
            e.institution = o.optInt("institution", 0);
            e.title = o.getString("title");
            e.tel = o.optString("tel", "");
            e.shortDesc = o.optString("short", "");
            e.longDesc = o.optString("long", e.shortDesc);
            e.poster = image(o.optString("poster", ""));
            e.album = images(o.optJSONArray("album"));
            e.price = o.optInt("price", 0);
            e.discount = o.optInt("discount", 0);
            e.offer = o.optBoolean("offer", false);
            e.created = loadDate.plusDays(o.optInt("created", 0)).atTime(9, 30);
            e.changed = loadDate;
            e.visits = o.optInt("visits", 0);
            e.baseLikes = o.optInt("likes", 0);
            Place at = places.get(e.place);
            e.coordinate = at != null ? at.coordinate : "";
            e.schedule = "";
            JSONArray d = o.getJSONArray("dates");
            for (int j = 0; j < d.length(); j++) {
                JSONObject s = d.getJSONObject(j);
                Slot slot = new Slot();
                slot.date = loadDate.plusDays(s.getInt("day"));
                slot.start = s.optString("start", "");
                slot.end = s.optString("end", "");
                e.dates.add(slot);
            }
            events.put(e.id, e);
            nextEventId = Math.max(nextEventId, e.id + 1);
        }
        a = seed.optJSONArray("dashboard");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject t = a.getJSONObject(i);
            for (String part : t.optString("image", "").split(",")) {
                image(part);
            }
            tiles.add(t);
        }
        a = seed.optJSONArray("announcements");
        for (int i = 0; a != null && i < a.length(); i++) {
            announcements.add(a.getJSONObject(i));
        }
        a = seed.optJSONArray("advertisements");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Ad ad = new Ad();
            ad.id = o.getInt("id");
            ad.city = o.getInt("city");
            ad.kind = o.getString("kind");
            ad.content = o.getInt("content");
            ad.category = o.getInt("category");
            ad.page = o.getString("page");
            ad.image = image(o.getString("image"));
            ad.title = o.getString("title");
            ad.desc = o.optString("desc", "");
            ads.put(ad.id, ad);
        }
        a = seed.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.id = o.getInt("id");
            u.username = o.getString("username");
            u.password = o.getString("password");
            u.mobile = o.optString("mobile", "");
            u.email = o.optString("email", "");
            u.firstname = o.optString("firstname", "");
            u.lastname = o.optString("lastname", "");
            u.birthdate = o.optString("birthdate", "");
            u.address = o.optString("address", "");
            u.city = o.optInt("city", 0);
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        a = seed.optJSONArray("comments");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = users.get(o.getInt("user"));
            Comment c = new Comment();
            c.id = nextCommentId++;
            c.target = o.has("event") ? "event" : "place";
            c.targetId = o.getInt(c.target);
            c.parent = 0;
            c.username = u != null ? u.username : "guest";
            c.avatar = u != null ? u.avatar : "";
            c.text = o.getString("text");
            c.score = o.optInt("score", 0);
            c.created = loadDate.plusDays(o.optInt("created", 0)).atTime(12, 0);
            comments.put(c.id, c);
        }
    }

    private String image(String name) {
        if (!name.isEmpty()) {
            seedImages.add(name);
        }
        return name;
    }

    private List<String> images(JSONArray a) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(image(a.getString(i)));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Queries

    /** The category and every category below it. */
    Set<Integer> categoryTree(int id) {
        Set<Integer> out = new LinkedHashSet<>();
        out.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Category c : categories.values()) {
                if (out.contains(c.parent) && out.add(c.id)) {
                    grew = true;
                }
            }
        }
        return out;
    }

    /** The first date of the event on or after today, or null when it is over. */
    Slot nextSlot(Event e) {
        Slot best = null;
        for (Slot s : e.dates) {
            if (!s.date.isBefore(today()) && (best == null || s.date.isBefore(best.date))) {
                best = s;
            }
        }
        return best;
    }

    /** Today's date, read each time so a server left running keeps up with the calendar. */
    static LocalDate today() {
        return LocalDate.now();
    }

    List<Event> upcomingEvents(int city) {
        List<Event> out = new ArrayList<>();
        for (Event e : events.values()) {
            if (e.city == city && nextSlot(e) != null) {
                out.add(e);
            }
        }
        return out;
    }

    int eventLikes(Event e) {
        int n = e.baseLikes;
        for (User u : allLikers()) {
            if (u.elikes.contains(e.id)) {
                n++;
            }
        }
        return n;
    }

    private List<User> allLikers() {
        List<User> all = new ArrayList<>(users.values());
        all.addAll(guests.values());
        return all;
    }

    User findUserByName(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    User findUserByMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    String cityTitle(int id) {
        City c = cities.get(id);
        return c != null ? c.title : "";
    }

    // ---------------------------------------------------------------------------------------
    // Reply shapes

    static Object orNull(Object v) {
        return v == null ? JSONObject.NULL : v;
    }

    static String imageUrl(String base, String name) {
        return name == null || name.isEmpty() ? "" : base + "/images/" + name;
    }

    /** GetAllCityList and the drawer's city list. */
    JSONObject cityJson(City c, String base) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("city_id", String.valueOf(c.id));
        o.put("title", c.title);
        o.put("image_file_name", imageUrl(base, c.image));
        o.put("coordinate_map", c.lat + ", " + c.lon);
        o.put("title_en", c.titleEn);
        o.put("city_code", c.code);
        return o;
    }

    /** Category of AllsInOne.CategoryCity (parserGroups). */
    JSONObject categoryJson(Category c) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("category_id", c.id);
        o.put("id_parent", c.parent);
        o.put("title", c.title);
        o.put("icon_file_name", c.icon);
        return o;
    }

    /** Institution of AllsInOne (parserInstitution). */
    JSONObject institutionJson(Institution n) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("institution_id", n.id);
        o.put("title", n.title);
        o.put("address", n.address);
        o.put("tel", n.tel);
        o.put("site_url", n.site);
        o.put("image_file_name", n.image);
        return o;
    }

    /** Place of AllsInOne (parserPlaces). */
    JSONObject placeJson(Place p) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("place_id", p.id);
        o.put("institution_id", p.institution);
        o.put("title", p.title);
        o.put("address", p.address);
        o.put("tel", p.tel);
        o.put("short_desc", p.desc);
        o.put("poster_name", p.poster);
        o.put("album_image_file", String.join(",", p.album));
        o.put("coordinate_map", p.coordinate.isEmpty() ? JSONObject.NULL : p.coordinate);
        o.put("category_id", p.category);
        return o;
    }

    /** Event of AllsInOne (parserEvents / parserEventsNew): one "date" entry per day. */
    JSONObject eventJson(Event e) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("event_id", e.id);
        o.put("institution_id", e.institution);
        o.put("category_id", e.category);
        o.put("place_id", e.place);
        o.put("title", e.title);
        o.put("tel", e.tel);
        o.put("short_desc", e.shortDesc);
        o.put("long_desc", e.longDesc);
        o.put("poster_name", e.poster);
        o.put("album_file_name", String.join(",", e.album));
        o.put("price", e.price);
        o.put("discount", e.discount);
        o.put("date", datesJson(e));
        return o;
    }

    JSONArray datesJson(Event e) throws JSONException {
        JSONArray d = new JSONArray();
        for (Slot s : e.dates) {
            JSONObject t = new JSONObject();
            t.put("start_date", s.date.toString());
            t.put("start_time", s.start);
            t.put("end_time", s.end);
            d.put(t);
        }
        return d;
    }

    /** Ad of AllsInOne.Control (advertisementHelper.parseData). */
    JSONObject adJson(Ad ad) throws JSONException {
        Category c = categories.get(ad.category);
        JSONObject o = new JSONObject();
        o.put("table_name", ad.kind);
        o.put("info", ad.image + ";" + ad.title + ";" + ad.desc);
        o.put("category_detail", (c != null ? c.icon + ";" + c.title : ";"));
        o.put("page", ad.page);
        o.put("control_id", ad.id);
        o.put("category_id", ad.category);
        o.put("content_id", ad.content);
        return o;
    }

    /**
     * Dashboard main item (parserDashboard.beginParsingMainView). Event, place and category tiles
     * take their title and picture from the item they open; other types (getHot lists) carry
     * theirs in the seed as a "square,wide" image pair, which the app splits itself.
     */
    JSONObject tileJson(JSONObject t) throws JSONException {
        String type = t.getString("type");
        int id = t.optInt("id", 0);
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("id", id);
        o.put("controlId", JSONObject.NULL);
        Object title = t.optString("title", "");
        Object file = JSONObject.NULL;
        Object icon = JSONObject.NULL;
        Object catId = JSONObject.NULL;
        String cat = label(title.toString());
        if (type.equals("event") && events.containsKey(id)) {
            Event e = events.get(id);
            title = e.title;
            file = e.poster;
            cat = categoryLabel(e.category);
            catId = e.category;
        } else if (type.equals("place") && places.containsKey(id)) {
            Place p = places.get(id);
            title = p.title;
            file = p.poster;
            cat = categoryLabel(p.category);
        } else if ((type.equals("category") || type.equals("cat")) && categories.containsKey(id)) {
            Category c = categories.get(id);
            title = c.title;
            file = c.icon;
            cat = categoryLabel(c.id);
        } else {
            String img = t.optString("image", "");
            if (img.contains(",")) {
                icon = img;
            } else if (!img.isEmpty()) {
                file = img;
            }
        }
        o.put("cat", cat);
        o.put("catId", catId);
        o.put("title", title);
        o.put("icon", icon);
        o.put("image_file_name", file);
        return o;
    }

    /** The app splits tile tags on "-", so labels must not contain one. */
    static String label(String text) {
        return text.replace('-', ' ');
    }

    String categoryLabel(int id) {
        Category c = categories.get(id);
        return c != null ? label(c.title) : "";
    }

    /** Top-view item of get_popular_special_event.special (relative image via event_image). */
    JSONObject topItemJson(Event e) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("event_id", e.id);
        o.put("title", e.title);
        o.put("event_image", e.poster);
        return o;
    }

    /** Item of getHot.result, for the event's next date. */
    JSONObject hotItemJson(Event e) throws JSONException {
        Slot s = nextSlot(e);
        Category c = categories.get(e.category);
        JSONObject o = new JSONObject();
        o.put("title", e.title);
        o.put("event_image", e.poster);
        o.put("event_id", String.valueOf(e.id));
        o.put("short_desc", e.shortDesc);
        o.put("category_detail", c != null ? c.icon + ";" + c.title : "");
        o.put("start_date", s != null ? s.date.toString() : "");
        o.put("start_time", s != null ? s.start : "");
        o.put("end_time", s != null ? s.end : "");
        return o;
    }

    /** The four id lists of validateLogin.likes and get_user_likes.userLikes. */
    static JSONObject likesJson(User u) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("plikes", new JSONArray(u.plikes));
        o.put("elikes", new JSONArray(u.elikes));
        o.put("pfollows", new JSONArray(u.pfollows));
        o.put("clikes", new JSONArray(u.clikes));
        return o;
    }

    /** Profile of validateLogin (and, with the username, of ConfigRegister). */
    JSONObject profileJson(User u, boolean withUsername) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("firstname", u.firstname);
        o.put("lastname", u.lastname);
        o.put("avatar", u.avatar);
        o.put("birthdate", u.birthdate);
        o.put("address", u.address);
        o.put("city", cityTitle(u.city));
        if (withUsername) {
            o.put("username", u.username);
        }
        o.put("mobile_number", u.mobile);
        return o;
    }

    static String stamp(LocalDateTime t) {
        return t.format(STAMP);
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    static boolean validTime(String t) {
        try {
            LocalTime.parse(t);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
