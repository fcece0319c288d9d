/*
 * Stand-in for the secure-link functions of the app's own backend, which can't be had here.
 * Each method answers one "function" of the decoded payload, in the shape its caller in the app
 * parses. Business failures (wrong password, taken user name, ...) are
 * normal replies with "result" false and a "msg", as the callers expect; requests that cannot be
 * served at all (unknown function, unknown id, missing parameter) raise ApiError, which the
 * server turns into an HTTP error status, and the app's jsonReq reports those through onError.
 */
package stubs.backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.backend.BackendData.Ad;
import stubs.backend.BackendData.Category;
import stubs.backend.BackendData.City;
import stubs.backend.BackendData.Comment;
import stubs.backend.BackendData.Event;
import stubs.backend.BackendData.Institution;
import stubs.backend.BackendData.Pending;
import stubs.backend.BackendData.Place;
import stubs.backend.BackendData.Slot;
import stubs.backend.BackendData.User;

final class BackendFunctions {

    /** A request that cannot be served; answered with this HTTP status. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final String[] TOP_TOPICS = {"last", "visit", "like", "offer", "discount", "free"};
    private static final Pattern GREGORIAN = Pattern.compile("\\((\\d{4})/(\\d{1,2})/(\\d{1,2})\\)");
    private static final Pattern CLOCK = Pattern.compile("(\\d{1,2}):(\\d{2})");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final BackendData d;
    private final SecureRandom random = new SecureRandom();

    BackendFunctions(BackendData data) {
        this.d = data;
    }

    /**
     * Runs one decoded request. base is "http://host:port" for absolute URLs in the reply, and
     * deviceId keys the likes of not-signed-in users.
     */
    JSONObject call(JSONObject p, String deviceId, String base) throws ApiError, JSONException {
        String function = p.optString("function", "");
        synchronized (d) {
            switch (function) {
                case "GetAllCityList": return cityList(base);
                case "validateLogin": return validateLogin(p);
                case "RegPass": return regPass(p);
                case "ConfigRegister": return configRegister(p);
                case "Register": return register(p);
                case "RegisterVerification": return registerVerification(p);
                case "updateprofile": return updateProfile(p);
                case "Search": return search(p, base);
                case "getHot": return getHot(p);
                case "GetEventInfo": return eventInfo(p);
                case "set_place": return setPlace(p);
                case "set_event": return setEvent(p);
                case "GetAllCommentByPlaceId": return commentList("place", p);
                case "GetAllCommentByEventId": return commentList("event", p);
                case "get_popular_special_event": return dashboard(p, base);
                case "SetLikeByPUId": return like(p, deviceId, true);
                case "SetLikeByEUId": return like(p, deviceId, false);
                case "SetFollowByCUId": return followCategory(p, deviceId);
                case "SetFollowByPUId": return followPlace(p, deviceId);
                case "get_user_likes": return userLikes(p, deviceId);
                case "setOffline": return setOffline(p);
                case "AllsInOne": return allsInOne(p);
                case "AppInfo": return appInfo();
                case "Invitations": return invitations(p);
                case "SetScoreByCUId": return score(p, deviceId);
                case "SetCommentByPId": return replyComment(p, deviceId);
                case "SetCommentByPlaceId": return addComment("place", "placeId", p, deviceId);
                case "SetCommentByEventId": return addComment("event", "eventId", p, deviceId);
                default: throw new ApiError(404, "unknown function: " + function);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Parameters and small helpers

    static String str(JSONObject p, String key) {
        return p.isNull(key) ? "" : p.optString(key, "");
    }

    static int num(JSONObject p, String key) throws ApiError {
        if (p.isNull(key)) {
            throw new ApiError(400, "missing parameter: " + key);
        }
        Object v = p.opt(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "not a number: " + key);
        }
    }

    static int num(JSONObject p, String key, int fallback) throws ApiError {
        return p.isNull(key) || str(p, key).trim().isEmpty() ? fallback : num(p, key);
    }

    /** "yyyy-MM-dd" or "yyyy-M-d"; null when it is not a date. */
    static LocalDate date(String text) {
        String[] parts = text.trim().split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject result(Object value) throws JSONException {
        return new JSONObject().put("result", value);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("result", "false").put("msg", msg);
    }

    /** Folds Arabic letter forms into the Persian ones and lower-cases, for title matching. */
    static String fold(String s) {
        return s.replace('\u064A', '\u06CC').replace('\u0643', '\u06A9').replace('\u0649', '\u06CC')
                .toLowerCase().trim();
    }

    private String newCode() {
        String code;
        do {
            code = String.valueOf(10000 + random.nextInt(90000));
        } while (d.pendingResets.containsKey(code));
        return code;
    }

    /** The signed-in user, or for user id "0" the not-signed-in device. */
    private User actor(String userId, String deviceId) throws ApiError {
        String id = userId.trim();
        if (id.isEmpty() || id.equals("0")) {
            User g = d.guests.get(deviceId);
            if (g == null) {
                g = new User();
                g.id = 0;
                g.username = "guest";
                d.guests.put(deviceId, g);
            }
            return g;
        }
        try {
            User u = d.users.get(Integer.parseInt(id));
            if (u != null) {
                return u;
            }
        } catch (NumberFormatException ignored) {
            // falls through to the error below
        }
        throw new ApiError(404, "unknown user: " + userId);
    }

    private Place place(int id) throws ApiError {
        Place p = d.places.get(id);
        if (p == null) {
            throw new ApiError(404, "unknown place: " + id);
        }
        return p;
    }

    private Event event(int id) throws ApiError {
        Event e = d.events.get(id);
        if (e == null) {
            throw new ApiError(404, "unknown event: " + id);
        }
        return e;
    }

    private City city(int id) throws ApiError {
        City c = d.cities.get(id);
        if (c == null) {
            throw new ApiError(404, "unknown city: " + id);
        }
        return c;
    }

    private static List<Integer> idList(String text) throws ApiError {
        List<Integer> out = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                try {
                    out.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiError(400, "not an id list: " + text);
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Cities, accounts and profile

    private JSONObject cityList(String base) throws JSONException {
        JSONArray a = new JSONArray();
        for (City c : d.cities.values()) {
            a.put(d.cityJson(c, base));
        }
        return new JSONObject().put("cities", a);
    }

    /** Encrypted reply; "result" is a boolean here (the caller uses getBoolean). */
    private JSONObject validateLogin(JSONObject p) throws JSONException {
        String name = str(p, "u").trim();
        User u = d.findUserByName(name);
        if (u == null) {
            u = d.findUserByMobile(name);
        }
        if (u == null || !u.password.equals(str(p, "p"))) {
            return new JSONObject().put("result", false).put("msg", "نام کاربری یا رمز عبور نادرست است");
        }
        return new JSONObject().put("result", true).put("userId", String.valueOf(u.id))
                .put("profile", d.profileJson(u, false)).put("likes", BackendData.likesJson(u));
    }

    /** Forgotten password, step 1: sends a code to the account's mobile or mail. */
    private JSONObject regPass(JSONObject p) throws JSONException {
        User u = d.findUserByName(str(p, "username").trim());
        if (u == null) {
            return fail("کاربری با این نام یافت نشد");
        }
        String mail = str(p, "mail").trim();
        String mobile = str(p, "mobile").trim();
        boolean matches = (!mail.isEmpty() && mail.equalsIgnoreCase(u.email))
                || (!mobile.isEmpty() && mobile.equals(u.mobile));
        if (!matches) {
            return fail("اطلاعات وارد شده با حساب کاربری مطابقت ندارد");
        }
        for (Iterator<Integer> it = d.pendingResets.values().iterator(); it.hasNext(); ) {
            if (it.next() == u.id) {
                it.remove();
            }
        }
        String code = newCode();
        d.pendingResets.put(code, u.id);
        BackendServer.recordCode(code, "password reset for " + u.username + " via " + (mail.isEmpty() ? mobile : mail),
                u.username, u.mobile, u.email);
        return result("true");
    }

    /** Forgotten password, step 2 (encrypted reply): code and new password sign the user in. */
    private JSONObject configRegister(JSONObject p) throws JSONException {
        String code = str(p, "code").trim();
        String pass = str(p, "newpass");
        if (pass.length() < 3) {
            return fail("رمز عبور باید حداقل سه حرف باشد");
        }
        Integer id = d.pendingResets.get(code);
        User u = id == null ? null : d.users.get(id);
        if (u == null) {
            return fail("کد تایید نادرست است");
        }
        d.pendingResets.remove(code);
        u.password = pass;
        return new JSONObject().put("result", "true").put("userId", String.valueOf(u.id))
                .put("profile", d.profileJson(u, true));
    }

    /** Registration, step 1 (encrypted reply): keeps the account pending and sends an SMS code. */
    private JSONObject register(JSONObject p) throws JSONException, ApiError {
        String name = str(p, "user").trim();
        String pass = str(p, "pass");
        String mobile = str(p, "mobile").trim();
        if (name.length() < 3 || pass.length() < 3) {
            return fail("حداقل طول نام کاربری و رمز عبور سه حرف می باشد");
        }
        if (mobile.isEmpty() || !mobile.matches("[0-9]+")) {
            return fail("شماره موبایل نادرست است");
        }
        if (d.findUserByName(name) != null) {
            return fail("این نام کاربری قبلا ثبت شده است");
        }
        if (d.findUserByMobile(mobile) != null) {
            return fail("این شماره موبایل قبلا ثبت شده است");
        }
        User u = new User();
        u.username = name;
        u.password = pass;
        u.mobile = mobile;
        u.city = num(p, "city", 0);
        for (int id : idList(str(p, "cFoll"))) {
            if (d.categories.containsKey(id)) {
                u.clikes.add(id);
            }
        }
        for (int id : idList(str(p, "pFoll"))) {
            if (d.places.containsKey(id)) {
                u.pfollows.add(id);
            }
        }
        for (int id : idList(str(p, "eLike"))) {
            if (d.events.containsKey(id)) {
                u.elikes.add(id);
            }
        }
        for (int id : idList(str(p, "pLike"))) {
            if (d.places.containsKey(id)) {
                u.plikes.add(id);
            }
        }
        Pending pending = new Pending();
        pending.user = u;
        pending.code = String.valueOf(10000 + random.nextInt(90000));
        d.pendingRegistrations.put(mobile, pending);
        BackendServer.recordCode(pending.code, "registration of " + name + " (SMS to " + mobile + ")", name, mobile);
        return result("true");
    }

    /** Registration, step 2: the SMS code creates the account. */
    private JSONObject registerVerification(JSONObject p) throws JSONException {
        String mobile = str(p, "mobile").trim();
        Pending pending = d.pendingRegistrations.get(mobile);
        if (pending == null) {
            return fail("ثبت نامی با این شماره در انتظار تایید نیست");
        }
        if (!pending.code.equals(str(p, "code").trim())) {
            return fail("کد تایید نادرست است");
        }
        User u = pending.user;
        if (d.findUserByName(u.username) != null || d.findUserByMobile(u.mobile) != null) {
            d.pendingRegistrations.remove(mobile);
            return fail("این نام کاربری یا شماره قبلا ثبت شده است");
        }
        d.pendingRegistrations.remove(mobile);
        u.id = d.nextUserId++;
        d.users.put(u.id, u);
        JSONObject user = new JSONObject().put("user_id", String.valueOf(u.id))
                .put("mobile_number", u.mobile).put("username", u.username);
        return new JSONObject().put("result", "true").put("user", user);
    }

    private JSONObject updateProfile(JSONObject p) throws JSONException, ApiError {
        String id = str(p, "user_id").trim();
        User u;
        try {
            u = d.users.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) {
            return fail("ابتدا وارد حساب کاربری خود شوید");
        }
        String mobile = str(p, "mobile").trim();
        User other = d.findUserByMobile(mobile);
        if (other != null && other != u) {
            return fail("این شماره موبایل قبلا ثبت شده است");
        }
        String email = str(p, "email").trim();
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) {
            return fail("آدرس ایمیل نادرست است");
        }
        String birth = str(p, "birthdate").trim();
        if (!birth.isEmpty()) {
            if (date(birth) == null) {
                return fail("تاریخ تولد نادرست است");
            }
            u.birthdate = birth;
        }
        int city = num(p, "city", u.city);
        if (d.cities.containsKey(city)) {
            u.city = city;
        }
        u.mobile = mobile;
        u.email = email;
        u.firstname = str(p, "firstname").trim();
        u.lastname = str(p, "lastname").trim();
        u.address = str(p, "address").trim();
        return result("true");
    }

    // ---------------------------------------------------------------------------------------
    // Lists: search, special lists, event info, dashboard, full city download

    private JSONObject search(JSONObject p, String base) throws JSONException, ApiError {
        int city = num(p, "city");
        String title = fold(str(p, "title"));
        int cId = num(p, "cId", 0);
        int min = num(p, "minPrice", 0);
        int max = num(p, "maxPrice", Integer.MAX_VALUE);
        if (max < min) {
            int t = max;
            max = min;
            min = t;
        }
        LocalDate from = date(str(p, "fromDate"));
        LocalDate to = date(str(p, "toDate"));
        if (from == null) {
            from = BackendData.today();
        }
        if (to == null) {
            to = from;
        }
        if (to.isBefore(from)) {
            LocalDate t = to;
            to = from;
            from = t;
        }
        Set<Integer> cats = cId == 0 ? null : d.categoryTree(cId);
        JSONArray events = new JSONArray();
        for (Event e : d.events.values()) {
            if (e.city != city || (cats != null && !cats.contains(e.category))
                    || e.price < min || e.price > max || !fold(e.title).contains(title)) {
                continue;
            }
            boolean inRange = false;
            for (Slot s : e.dates) {
                inRange |= !s.date.isBefore(from) && !s.date.isAfter(to);
            }
            if (!inRange) {
                continue;
            }
            Category c = d.categories.get(e.category);
            Place at = d.places.get(e.place);
            JSONObject o = new JSONObject();
            o.put("title", e.title);
            o.put("seen", c != null ? BackendData.imageUrl(base, c.icon) : "");
            o.put("cat", c != null ? c.title : "");
            o.put("price", String.valueOf(e.price));
            o.put("discount", String.valueOf(e.discount));
            o.put("poster_file_name", BackendData.imageUrl(base, e.poster));
            o.put("event_id", String.valueOf(e.id));
            o.put("short_desc", e.shortDesc);
            o.put("create_at", BackendData.stamp(e.created));
            o.put("place_title", at != null ? at.title : JSONObject.NULL);
            events.put(o);
        }
        JSONArray places = new JSONArray();
        for (Place pl : d.places.values()) {
            if (pl.city != city || (cats != null && !cats.contains(pl.category)) || !fold(pl.title).contains(title)) {
                continue;
            }
            Category c = d.categories.get(pl.category);
            JSONObject o = new JSONObject();
            o.put("title", pl.title);
            o.put("visit", c != null ? BackendData.imageUrl(base, c.icon) : "");
            o.put("cat", c != null ? c.title : "");
            o.put("image_file_name", BackendData.imageUrl(base, pl.poster));
            o.put("place_id", String.valueOf(pl.id));
            o.put("short_desc", pl.desc);
            o.put("create_at", BackendData.stamp(pl.created));
            o.put("address", pl.address);
            places.put(o);
        }
        return new JSONObject().put("event", events).put("place", places);
    }

    /** Upcoming events of a city for one list type, best first; null for an unknown type. */
    private List<Event> specialList(String type, int city) {
        List<Event> list = d.upcomingEvents(city);
        Collections.sort(list, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return d.nextSlot(a).date.compareTo(d.nextSlot(b).date);
            }
        });
        final LocalDate today = BackendData.today();
        List<Event> out = new ArrayList<>();
        for (Event e : list) {
            boolean keep;
            switch (type) {
                case "last": case "visit": case "like": keep = true; break;
                case "offer": keep = e.offer; break;
                case "discount": keep = e.discount > 0; break;
                case "free": keep = e.price == 0; break;
                case "today": keep = d.nextSlot(e).date.equals(today); break;
                case "week": keep = d.nextSlot(e).date.isBefore(today.plusDays(7)); break;
                default: return null;
            }
            if (keep) {
                out.add(e);
            }
        }
        Comparator<Event> order = null;
        if (type.equals("last")) {
            order = new Comparator<Event>() {
                @Override
                public int compare(Event a, Event b) {
                    return b.created.compareTo(a.created);
                }
            };
        } else if (type.equals("visit")) {
            order = new Comparator<Event>() {
                @Override
                public int compare(Event a, Event b) {
                    return Integer.compare(b.visits, a.visits);
                }
            };
        } else if (type.equals("like")) {
            order = new Comparator<Event>() {
                @Override
                public int compare(Event a, Event b) {
                    return Integer.compare(d.eventLikes(b), d.eventLikes(a));
                }
            };
        } else if (type.equals("discount")) {
            order = new Comparator<Event>() {
                @Override
                public int compare(Event a, Event b) {
                    return Integer.compare(b.discount, a.discount);
                }
            };
        }
        if (order != null) {
            Collections.sort(out, order);
        }
        return out.size() > 20 ? out.subList(0, 20) : out;
    }

    private JSONObject getHot(JSONObject p) throws JSONException, ApiError {
        String type = str(p, "type");
        int city = num(p, "city_id");
        city(city);
        List<Event> list = specialList(type, city);
        if (list == null) {
            throw new ApiError(404, "unknown list type: " + type);
        }
        JSONArray a = new JSONArray();
        for (Event e : list) {
            a.put(d.hotItemJson(e));
        }
        return result(a);
    }

    private JSONObject eventInfo(JSONObject p) throws JSONException, ApiError {
        Event e = event(num(p, "event_id"));
        JSONObject o = new JSONObject();
        Category c = d.categories.get(e.category);
        if (c != null) {
            o.put("event_cat", new JSONArray().put(new JSONObject().put("cat_id", c.id).put("cat_ttl", c.title)
                    .put("icon", c.icon)));
        } else {
            o.put("event_cat", JSONObject.NULL);
        }
        Place pl = d.places.get(e.place);
        if (pl != null) {
            JSONObject po = new JSONObject();
            po.put("place_id", pl.id);
            po.put("institution_id", pl.institution == 0 ? JSONObject.NULL : (Object) pl.institution);
            po.put("coordinate_map", pl.coordinate);
            po.put("title", pl.title);
            po.put("address", pl.address);
            po.put("image_file_name", pl.poster.isEmpty() ? JSONObject.NULL : pl.poster);
            po.put("long_desc", pl.desc);
            o.put("event_places", new JSONArray().put(po));
        } else {
            o.put("event_places", JSONObject.NULL);
        }
        JSONObject eo = new JSONObject();
        eo.put("event_id", e.id);
        eo.put("institution_id", e.institution == 0 ? JSONObject.NULL : (Object) e.institution);
        eo.put("title", e.title);
        eo.put("tel", e.tel);
        eo.put("long_desc", e.longDesc);
        eo.put("poster_file_name", e.poster.isEmpty() ? JSONObject.NULL : e.poster);
        eo.put("album_file_name", String.join(",", e.album));
        o.put("event", eo);
        o.put("event_date_time", d.datesJson(e));
        return o;
    }

    private JSONObject dashboard(JSONObject p, String base) throws JSONException, ApiError {
        int cityId = num(p, "cityId");
        if (!d.cities.containsKey(cityId)) {
            return fail("شهر یافت نشد");
        }
        JSONArray favourites = new JSONArray();
        String userId = str(p, "user_id").trim();
        User u = null;
        try {
            u = d.users.get(Integer.parseInt(userId));
        } catch (NumberFormatException ignored) {
            // guests have no favourites on the server
        }
        if (u != null) {
            for (int catId : u.clikes) {
                Category c = d.categories.get(catId);
                if (c == null) {
                    continue;
                }
                Set<Integer> tree = d.categoryTree(catId);
                JSONArray items = new JSONArray();
                for (Event e : d.upcomingEvents(cityId)) {
                    if (tree.contains(e.category) && items.length() < 5) {
                        items.put(new JSONObject().put("event_id", e.id).put("title", e.title).put("type", "event")
                                .put("event_icon", BackendData.imageUrl(base, e.poster)));
                    }
                }
                favourites.put(new JSONObject().put("category", new JSONObject().put("category_id", c.id)
                        .put("title", c.title).put("icon", BackendData.imageUrl(base, c.icon)).put("events", items)));
            }
        }
        JSONObject special = new JSONObject();
        for (String topic : TOP_TOPICS) {
            JSONArray a = new JSONArray();
            List<Event> list = specialList(topic, cityId);
            for (int i = 0; i < list.size() && i < 10; i++) {
                a.put(d.topItemJson(list.get(i)));
            }
            special.put(topic, a);
        }
        return new JSONObject().put("result", "true").put("categories", favourites).put("special", special)
                .put("dashboards", tiles(cityId));
    }

    private JSONArray tiles(int cityId) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject t : d.tiles) {
            String type = t.getString("type");
            int id = t.optInt("id", 0);
            boolean missing = (type.equals("event") && !d.events.containsKey(id))
                    || (type.equals("place") && !d.places.containsKey(id))
                    || ((type.equals("category") || type.equals("cat")) && !d.categories.containsKey(id));
            if (t.getInt("city") == cityId && !missing) {
                a.put(new JSONArray().put(d.tileJson(t)));
            }
        }
        return a;
    }

    /** The whole city for the app's local database; places and events changed on or after the given dates. */
    private JSONObject allsInOne(JSONObject p) throws JSONException, ApiError {
        int cityId = num(p, "city_id");
        city(cityId);
        LocalDate placeSince = date(str(p, "datePlace"));
        LocalDate eventSince = date(str(p, "ltimeEvent"));
        LocalDate categorySince = date(str(p, "ltimeCategory"));
        JSONArray institutions = new JSONArray();
        for (Institution n : d.institutions.values()) {
            if (n.city == cityId) {
                institutions.put(d.institutionJson(n));
            }
        }
        JSONArray places = new JSONArray();
        JSONArray placeLinks = new JSONArray();
        for (Place pl : d.places.values()) {
            if (pl.city != cityId) {
                continue;
            }
            placeLinks.put(new JSONObject().put("id", pl.id).put("category_id", pl.category));
            if (placeSince == null || !pl.changed.isBefore(placeSince)) {
                places.put(d.placeJson(pl));
            }
        }
        JSONArray events = new JSONArray();
        JSONArray eventLinks = new JSONArray();
        for (Event e : d.upcomingEvents(cityId)) {
            eventLinks.put(new JSONObject().put("id", e.id).put("category_id", e.category));
            if (eventSince == null || !e.changed.isBefore(eventSince)) {
                events.put(d.eventJson(e));
            }
        }
        JSONArray categories = new JSONArray();
        if (categorySince == null || !d.loadDate.isBefore(categorySince)) {
            for (Category c : d.categories.values()) {
                categories.put(d.categoryJson(c));
            }
        }
        JSONArray ads = new JSONArray();
        for (Ad ad : d.ads.values()) {
            if (ad.city == cityId) {
                ads.put(d.adJson(ad));
            }
        }
        JSONObject o = new JSONObject();
        o.put("Institution", new JSONObject().put("allinstitution", institutions));
        o.put("NewPlace", new JSONObject().put("allplace", places));
        o.put("NewEvents", new JSONObject().put("allevent", events));
        o.put("CategoryCity", new JSONObject().put("allcategory", categories));
        o.put("AllCategoryCity", new JSONObject().put("place_cat", placeLinks).put("event_cat", eventLinks));
        o.put("Control", new JSONObject().put("result", ads));
        o.put("dashboard", tiles(cityId));
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Submissions

    private static String firstImage(List<String> images) {
        return images.isEmpty() ? "" : images.get(0);
    }

    private static List<String> imageList(String text) {
        List<String> out = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    /** "lat,lon" with two numbers, or "". */
    private static String coordinate(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return "";
        }
        try {
            return Double.parseDouble(parts[0].trim()) + "," + Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** Checks shared by set_place and set_event; null when fine, else the failure reply. */
    private JSONObject checkSubmission(JSONObject p, User[] who) throws JSONException, ApiError {
        try {
            who[0] = d.users.get(Integer.parseInt(str(p, "userId").trim()));
        } catch (NumberFormatException e) {
            who[0] = null;
        }
        if (who[0] == null) {
            return fail("ثبت تنها برای اعضا امکان پذیر است");
        }
        if (!d.cities.containsKey(num(p, "city", 0))) {
            return fail("شهر یافت نشد");
        }
        if (str(p, "title").trim().isEmpty()) {
            return fail("عنوان را وارد کنید");
        }
        if (!d.categories.containsKey(num(p, "categoryId", 0))) {
            return fail("دسته بندی را انتخاب کنید");
        }
        return null;
    }

    private JSONObject setPlace(JSONObject p) throws JSONException, ApiError {
        User[] who = new User[1];
        JSONObject failure = checkSubmission(p, who);
        if (failure != null) {
            return failure;
        }
        Place pl = new Place();
        pl.id = d.nextPlaceId++;
        pl.city = num(p, "city");
        pl.category = num(p, "categoryId");
        pl.title = str(p, "title").trim();
        pl.desc = str(p, "desc").trim();
        pl.address = str(p, "address").trim();
        pl.tel = str(p, "tel").trim();
        pl.album = imageList(str(p, "image"));
        pl.poster = firstImage(pl.album);
        pl.coordinate = coordinate(str(p, "coordinate"));
        pl.created = BackendData.now();
        pl.changed = BackendData.today();
        pl.submittedBy = who[0].id;
        d.places.put(pl.id, pl);
        return new JSONObject().put("result", "true").put("place_id", pl.id);
    }

    /**
     * The schedule is the app's free text "<jy>/<jm>/<jd>  (<gy>/<gm0>/<gd>)[ تا <end>][ ساعت <time>]":
     * the Gregorian dates in brackets (0-based month) give the days, an hh:mm after them the
     * start time. Without a date the event is put on today.
     */
    private JSONObject setEvent(JSONObject p) throws JSONException, ApiError {
        User[] who = new User[1];
        JSONObject failure = checkSubmission(p, who);
        if (failure != null) {
            return failure;
        }
        String schedule = str(p, "schedule");
        List<LocalDate> days = new ArrayList<>();
        Matcher m = GREGORIAN.matcher(schedule);
        while (m.find()) {
            try {
                days.add(LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) + 1,
                        Integer.parseInt(m.group(3))));
            } catch (RuntimeException e) {
                return fail("تاریخ رویداد نادرست است");
            }
        }
        LocalDate first = days.isEmpty() ? BackendData.today() : days.get(0);
        LocalDate last = days.size() > 1 && !days.get(1).isBefore(first) ? days.get(1) : first;
        if (last.isAfter(first.plusDays(30))) {
            last = first.plusDays(30);
        }
        String start = "";
        int at = schedule.indexOf("ساعت");
        Matcher clock = CLOCK.matcher(at >= 0 ? schedule.substring(at) : "");
        if (clock.find()) {
            String t = String.format("%02d:%s:00", Integer.parseInt(clock.group(1)), clock.group(2));
            start = BackendData.validTime(t) ? t : "";
        }
        Event e = new Event();
        e.id = d.nextEventId++;
        e.city = num(p, "city");
        e.category = num(p, "categoryId");
        e.title = str(p, "title").trim();
        e.shortDesc = str(p, "address").trim();
        e.longDesc = e.shortDesc;
        e.tel = str(p, "tel").trim();
        e.schedule = schedule;
        e.album = imageList(str(p, "image"));
        e.poster = firstImage(e.album);
        e.coordinate = coordinate(str(p, "coordinate"));
        e.created = BackendData.now();
        e.changed = BackendData.today();
        e.submittedBy = who[0].id;
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            Slot s = new Slot();
            s.date = day;
            s.start = start;
            s.end = "";
            e.dates.add(s);
        }
        d.events.put(e.id, e);
        return new JSONObject().put("result", "true").put("event_id", e.id);
    }

    // ---------------------------------------------------------------------------------------
    // Comments

    private JSONObject commentList(String target, JSONObject p) throws JSONException, ApiError {
        int id = num(p, "id");
        if (target.equals("place")) {
            place(id);
        } else {
            event(id);
        }
        List<Comment> list = new ArrayList<>();
        for (Comment c : d.comments.values()) {
            if (c.target.equals(target) && c.targetId == id) {
                list.add(c);
            }
        }
        if (list.isEmpty()) {
            return fail("نظری ثبت نشده است");
        }
        Collections.reverse(list);
        JSONArray a = new JSONArray();
        for (Comment c : list) {
            a.put(new JSONObject().put("context", c.text).put("username", c.username).put("avatar", c.avatar)
                    .put("score", String.valueOf(c.score)).put("comment_id", String.valueOf(c.id))
                    .put("parent_id", String.valueOf(c.parent)));
        }
        return new JSONObject().put("result", "true").put("comments", a);
    }

    private Comment newComment(String target, int targetId, int parent, String text, User author) {
        Comment c = new Comment();
        c.id = d.nextCommentId++;
        c.target = target;
        c.targetId = targetId;
        c.parent = parent;
        c.text = text;
        c.username = author.id == 0 ? "guest" : author.username;
        c.avatar = author.avatar;
        c.created = BackendData.now();
        d.comments.put(c.id, c);
        return c;
    }

    private JSONObject addComment(String target, String key, JSONObject p, String deviceId)
            throws JSONException, ApiError {
        int id = num(p, key);
        if (target.equals("place")) {
            place(id);
        } else {
            event(id);
        }
        String text = str(p, "context").trim();
        if (text.isEmpty()) {
            throw new ApiError(400, "empty comment");
        }
        Comment c = newComment(target, id, 0, text, actor(str(p, "uId"), deviceId));
        return new JSONObject().put("result", "true").put("id", String.valueOf(c.id));
    }

    private JSONObject replyComment(JSONObject p, String deviceId) throws JSONException, ApiError {
        Comment parent = d.comments.get(num(p, "pId", 0));
        if (parent == null) {
            return fail("نظر مورد نظر یافت نشد");
        }
        String text = str(p, "context").trim();
        if (text.isEmpty()) {
            return fail("متن نظر خالی است");
        }
        Comment c = newComment(parent.target, parent.targetId, parent.id, text, actor(str(p, "uId"), deviceId));
        return new JSONObject().put("result", "true").put("id", String.valueOf(c.id));
    }

    /** Reply "result" is the change of the shown score: 1/-1 for a new vote, 2/-2 for a switched one, 0 for a repeat. */
    private JSONObject score(JSONObject p, String deviceId) throws JSONException, ApiError {
        Comment c = d.comments.get(num(p, "cId"));
        if (c == null) {
            throw new ApiError(404, "unknown comment");
        }
        int vote = num(p, "score");
        if (vote != 1 && vote != -1) {
            throw new ApiError(400, "score must be 1 or -1");
        }
        User voter = actor(str(p, "uId"), deviceId);
        String key = (voter.id == 0 ? "device:" + deviceId : "user:" + voter.id) + "|" + c.id;
        Integer before = d.votes.get(key);
        int delta = before != null && before == vote ? 0 : vote - (before == null ? 0 : before);
        d.votes.put(key, vote);
        c.score += delta;
        return result(delta);
    }

    // ---------------------------------------------------------------------------------------
    // Likes, follows, visits, invitations, app info

    private JSONObject like(JSONObject p, String deviceId, boolean isPlace) throws JSONException, ApiError {
        int id = isPlace ? place(num(p, "pId")).id : event(num(p, "eId")).id;
        User u = actor(str(p, "uId"), deviceId);
        Set<Integer> set = isPlace ? u.plikes : u.elikes;
        return result(toggle(set, id) ? "like" : "unlike");
    }

    /** Adds the id if it is not in the set, else removes it; true when it is in the set now. */
    private static boolean toggle(Set<Integer> set, int id) {
        boolean added = set.add(id);
        if (!added) {
            set.remove(id);
        }
        return added;
    }

    private JSONObject followCategory(JSONObject p, String deviceId) throws JSONException, ApiError {
        int id = num(p, "cId");
        if (!d.categories.containsKey(id)) {
            throw new ApiError(404, "unknown category: " + id);
        }
        Set<Integer> set = actor(str(p, "uId"), deviceId).clikes;
        return result(toggle(set, id) ? "true" : "false");
    }

    private JSONObject followPlace(JSONObject p, String deviceId) throws JSONException, ApiError {
        int id = place(num(p, "pId")).id;
        Set<Integer> set = actor(str(p, "uId"), deviceId).pfollows;
        return result(toggle(set, id) ? "true" : "false");
    }

    private JSONObject userLikes(JSONObject p, String deviceId) throws JSONException, ApiError {
        return new JSONObject().put("userLikes", BackendData.likesJson(actor(str(p, "user_id"), deviceId)));
    }

    /** Visit counts sent in batches by the app; unknown ids are skipped. */
    private JSONObject setOffline(JSONObject p) throws JSONException, ApiError {
        for (int id : idList(str(p, "place"))) {
            Place pl = d.places.get(id);
            if (pl != null) {
                pl.visits++;
            }
        }
        for (int id : idList(str(p, "event"))) {
            Event e = d.events.get(id);
            if (e != null) {
                e.visits++;
            }
        }
        for (int id : idList(str(p, "adv"))) {
            Ad ad = d.ads.get(id);
            if (ad != null) {
                ad.visits++;
            }
        }
        return result(true);
    }

    private JSONObject appInfo() throws JSONException {
        return new JSONObject().put("result", true).put("path", BackendData.orNull(d.app.opt("path")))
                .put("version", BackendData.orNull(d.app.opt("version")));
    }

    private JSONObject invitations(JSONObject p) throws JSONException {
        String email = str(p, "email").trim();
        if (!EMAIL.matcher(email).matches()) {
            return fail("آدرس ایمیل نادرست است");
        }
        String from = str(p, "user_id");
        d.invitations.add(new String[] {from, email});
        System.out.println("[backend] invitation from user " + from + " to " + email + " (no mail is sent here)");
        return result("true");
    }
}
