/*
 * Exercises DataManager as a process-wide singleton over one SQLite database file. It covers
 * adding and reading back entities, updating and deleting them by key, and the raw where-clauses
 * the app's screens build. findByQuery accepts strings that carry ORDER BY, GROUP BY and LIMIT
 * tails, so the clause goes into the SQL statement as written. A clause SQLite cannot run surfaces
 * as QueryIsNotTrue.
 */
package net.selrora.datamanagementefficient.user;

import android.app.Application;

import net.selrora.datamanagementefficient.exception.QueryIsNotTrue;
import net.zenroria.todayinthecity.dbConfig.dashboardData;
import net.zenroria.todayinthecity.dbConfig.eventData;
import net.zenroria.todayinthecity.dbConfig.eventPlaceCategoryData;
import net.zenroria.todayinthecity.dbConfig.followData;
import net.zenroria.todayinthecity.dbConfig.visitData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The store the app's screens and services share, on Robolectric's SQLite, with the where-clauses the app passes. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void entityKeepsItsIdAndIsUpdatedAndDeletedById() {
        DataManager dm = DataManager.getInstance(app);
        // getInstance hands every caller the same manager.
        assertSame(dm, DataManager.getInstance(app));
        dm.open();
        dashboardData main = new dashboardData(42, "title", "main", "event-42", null);
        // add returns the generated key and also writes it into the entity, which getIndex reads.
        int key = dm.add(main);
        assertEquals(key, main.getIndex());
        dm.add(new dashboardData(7, "other", "top1", "place-7", "img"));
        dm.close();
        assertFalse(dm.isOpen());
        // The data lives in a file named "Database" in the app's database folder.
        assertTrue(app.getDatabasePath("Database").exists());

        // read back after reopening (no commit() call): every field, the key included
        dm.open();
        assertEquals(2, dm.size(dashboardData.class));
        dashboardData stored = dm.find(dashboardData.class, "Description", "main").get(0);
        assertEquals(key, stored.getIndex());
        assertEquals(42, stored.getId());
        assertEquals("event-42", stored.getTag());
        // The null image URL given to add is read back as null, not as "".
        assertNull(stored.getImageUrl());
        assertEquals("other", dm.find(dashboardData.class, "Id", 7).get(0).getTitle());

        stored.setTitle("changed");
        dm.update(stored);
        ArrayList<dashboardData> all = dm.getAll(dashboardData.class);
        // getAll returns the rows in insertion order here, and update changed only the row with
        // this key.
        assertEquals("changed", all.get(0).getTitle());
        assertEquals("other", all.get(1).getTitle());

        // delete takes the class and the key from add, not the dashboardData id field.
        dm.delete(dashboardData.class, key);
        assertEquals(1, dm.size(dashboardData.class));
        assertEquals(7, dm.getAll(dashboardData.class).get(0).getId());
        dm.close();
    }

    @Test
    public void findByQueryTakesTheAppsClauses() {
        DataManager dm = DataManager.getInstance(app);
        dm.open();
        // Event 1 is added twice so that GROUP BY startTime can fold the two rows into one, giving
        // [1]. Event 4 alone has the earlier date, so it is the only past event, [4]. Event 5 is
        // at place 6.
        dm.add(event(1, 5, "2016-08-07", "18:00:00", "20:00:00"));
        dm.add(event(1, 5, "2016-08-07", "18:00:00", "20:00:00"));
        dm.add(event(2, 5, "2016-08-07", "10:00:00", "13:00:00"));
        dm.add(event(3, 5, "2016-08-07", "09:00:00", "10:00:00"));
        dm.add(event(4, 5, "2016-08-06", "09:00:00", "10:00:00"));
        // Place 5's events on the later date start at 09:00 (3), 10:00 (2) and 18:00 (both 1), so
        // ORDER BY time(startTime) gives [3, 2, 1, 1].
        dm.add(event(5, 6, "2016-08-07", "08:00:00", "09:00:00"));

        // Activity_Makan: this place's events of the day in start-time order
        assertEquals("[3, 2, 1, 1]", eventIds(dm.findByQuery(eventData.class,
                "EventPlaceId=5 AND startDate='2016-08-07' ORDER BY time(startTime)")));
        // Activity_Categories / Activity_Makan: later today, or running now (12:00)
        String now = "12:00:00";
        // At 12:00, event 3 (09:00 to 10:00) and event 5 (08:00 to 09:00) are over. Event 2 (10:00
        // to 13:00) is running and both event 1 rows start later, giving [2, 1, 1].
        assertEquals("[2, 1, 1]", eventIds(dm.findByQuery(eventData.class, "startDate='2016-08-07' AND (time('" + now
                + "')<time(startTime) OR (time('" + now + "')>time(startTime) AND time('" + now
                + "')<time(endTime)))  ORDER BY time(startTime)")));
        // Activity_Rooydad: one row per start time
        assertEquals("[1]", eventIds(dm.findByQuery(eventData.class, "startDate='2016-08-07' and eventId=1 Group By startTime")));
        // DatabaseIntentService: past events
        assertEquals("[4]", eventIds(dm.findByQuery(eventData.class, "date('2016-08-07')>date(startDate)")));

        // notifyHelper
        dm.add(new dashboardData(9, "t", "main", "event-9", ""));
        dm.add(new dashboardData(3, "t", "main", "place-3", ""));
        // LIKE '%event%' matches the tag "event-9" and not "place-3", so only the event row comes
        // back.
        assertEquals(9, dm.findByQuery(dashboardData.class, "Description='main' AND Tag LIKE '%event%'").get(0).getId());
        // masterEventPlaceActivity
        dm.add(new eventPlaceCategoryData(11, 1, 5, "a", ""));
        dm.add(new eventPlaceCategoryData(12, 1, 5, "b", ""));
        // SQLite reads "limit 01" as LIMIT 1. With no ORDER BY, the test expects the first row
        // inserted, category 11.
        ArrayList<eventPlaceCategoryData> first = dm.findByQuery(eventPlaceCategoryData.class, "eventPlaceId=5 and type=1 limit 01");
        assertEquals(1, first.size());
        assertEquals(11, first.get(0).getCategoryId());
        // Activity_Setting / notifyHelper
        dm.add(new followData(0, 5, 1, "", "", "", ""));
        dm.add(new followData(11, 0, 1, "g", "", "", ""));
        // The row built with 0 as its first argument is excluded, so the row with category 11
        // comes first.
        assertEquals(11, dm.findByQuery(followData.class, "categoryId!=0").get(0).getCategoryId());
        // visitHelper: unsent visits of a type, and the ones older than a cut-off
        dm.add(new visitData(9, 3, 0));
        dm.add(new visitData(5, 1, 0));
        // Only the visit of type 3 matches. The type 1 visit is skipped, though it is unsent too.
        assertEquals(9, dm.findByQuery(visitData.class, "type=3 AND sent=0").get(0).getEventPlaceId());
        // 43200000 ms is 12 hours. Both visits were stamped moments ago, so none is older than
        // that cut-off, while a cut-off one second ahead takes both.
        assertEquals(0, dm.findByQuery(visitData.class, "CAST(timestamp AS LONG)<" + (System.currentTimeMillis() - 43200000L)).size());
        assertEquals(2, dm.findByQuery(visitData.class, "CAST(timestamp AS LONG)<" + (System.currentTimeMillis() + 1000)).size());
        dm.close();
    }

    @Test
    public void clauseThatSqliteRejectsThrowsQueryIsNotTrue() {
        DataManager dm = DataManager.getInstance(app);
        // One clause is malformed SQL and one names a column the table lacks. Both must surface as
        // QueryIsNotTrue; any other exception fails the test.
        for (String where : new String[]{"type== AND", "noSuchColumn=1"}) {
            try {
                dm.findByQuery(eventPlaceCategoryData.class, where);
                fail(where);
            } catch (QueryIsNotTrue expected) {
            }
        }
        dm.close();
    }

    private static eventData event(int eventId, int placeId, String date, String start, String end) {
        // Only eventId, placeId, the date and the times vary between calls; the other arguments
        // are 0, "" or "e" + eventId.
        return new eventData(eventId, 0, 0, 0, 0, placeId, "e" + eventId, "", "", "", "", "", date, start, end);
    }

    private static String eventIds(ArrayList<eventData> events) {
        // The result becomes a string such as "[3, 2, 1, 1]", so order and duplicates are compared
        // in one assertion.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (eventData e : events) {
            ids.add(e.getEventId());
        }
        return ids.toString();
    }
}
