/*
 * Maps plain Java objects to SQLite rows through reflection, with all access serialized on one
 * lock. Every data call goes through table(), which builds or fetches the cached Table mapping and
 * then calls connection(). If the connection was closed or the file changed on disk, connection()
 * reopens it, and tables are then created and missing columns added again. Table precomputes the
 * CREATE, INSERT and UPDATE statements; bind and Table.write convert field values to and from
 * SQLite types. Writes call remember() afterwards, so the file's new length and time are not taken
 * for a replacement.
 */
package net.selrora.datamanagementefficient.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.selrora.datamanagementefficient.annotations.Id;
import net.selrora.datamanagementefficient.exception.QueryIsNotTrue;

/**
 * Stores entity objects in the SQLite file named "Database" in the app's databases folder, one
 * table per entity class. The table is named after the class's simple name and has one column per
 * non-static field, named after the field: INTEGER for int, Integer, long, Long, boolean and
 * Boolean, REAL for float, Float, double and Double, TEXT for String. The field marked @Id is the
 * INTEGER PRIMARY KEY AUTOINCREMENT column. A table is created the first time its class is used,
 * and columns for fields it lacks are added then, so an older bundled file still works.
 *
 * There is one shared instance. Every method is synchronized, so the UI thread, background tasks
 * and services can use it at the same time. open() and close() only manage the connection: a data
 * method opens it again if another thread closed it, so a close from elsewhere is harmless. Each
 * write is committed when it returns; commit() has nothing left to do.
 */
public class DataManager {

    private static final String TAG = "DataManager";
    private static final String DATABASE_NAME = "Database";

    /**
     * Created on the first getInstance call and reused from then on; only its file and context
     * change.
     */
    private static DataManager instance;

    /**
     * Column mappings by class. They depend only on the class, so they outlive connections.
     */
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private Context context;
    private File databaseFile;
    private SQLiteDatabase database;

    /**
     * Classes whose table has been created and completed on the current connection.
     */
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    /**
     * Length and modification time of the file after this instance last touched it. A difference
     * means something else rewrote the file (Activity_Splash copies the bundled database over it),
     * so the connection is reopened instead of reading through stale state.
     */
    private long knownLength = -1;
    private long knownModified = -1;

    private DataManager(Context context, File databaseFile) {
        this.context = context;
        this.databaseFile = databaseFile;
    }

    /**
     * Returns the shared instance. The connection is not opened here. If the context's database
     * file is not the one in use (a new application object with its own data folder), the old
     * connection is closed and the instance moves to the new file.
     */
    public static synchronized DataManager getInstance(Context ctx) {
        // Keeping the application context means the long-lived instance holds no Activity; when it
        // is null the given context is used.
        Context appContext = ctx.getApplicationContext();
        if (appContext == null) {
            appContext = ctx;
        }
        File file = appContext.getDatabasePath(DATABASE_NAME);
        if (instance == null) {
            instance = new DataManager(appContext, file);
        } else {
            // The class lock is held here and useFile takes the instance lock, so a data call in
            // progress finishes before the file is switched.
            instance.useFile(appContext, file);
        }
        return instance;
    }

    private synchronized void useFile(Context appContext, File file) {
        context = appContext;
        // For the same file only the context is refreshed, and the open connection is kept.
        if (!file.equals(databaseFile)) {
            closeConnection();
            databaseFile = file;
        }
    }

    /**
     * Opens the connection if it is not open already.
     */
    public synchronized void open() {
        connection();
    }

    public synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Closes the connection. Any later data call opens it again.
     */
    public synchronized void close() {
        closeConnection();
    }

    /**
     * Writes are committed as they happen, so there is nothing left to write here.
     */
    public synchronized void commit() {
    }

    /**
     * Inserts the object as a new row. The value of its @Id field is ignored; the key the database
     * gives the row is written back into that field and returned.
     */
    public synchronized int add(Object item) {
        // table() has already created and completed the table on the connection that
        // compileStatement uses here.
        Table table = table(item.getClass());
        SQLiteStatement statement = connection().compileStatement(table.insertSql);
        try {
            for (int i = 0; i < table.columns.length; i++) {
                // Parameters are 1-based and follow columns, the same order insertSql lists them
                // in.
                bind(statement, i + 1, table.read(table.columns[i], item));
            }
            long rowId = statement.executeInsert();
            // executeInsert returns -1 when no row was inserted; the @Id field then stays as it
            // was and -1 is returned.
            if (rowId != -1) {
                table.writeId(item, rowId);
            }
            return (int) rowId;
        } finally {
            statement.close();
            // Recording the file state after this write keeps the next call from taking the change
            // it made for a replaced file.
            remember();
        }
    }

    /**
     * Writes every column of the object into the row whose key equals its @Id field.
     */
    public synchronized void update(Object item) {
        Table table = table(item.getClass());
        // With no column besides the key there is nothing to set, so the call does nothing.
        if (table.updateSql == null) {
            return;
        }
        SQLiteStatement statement = connection().compileStatement(table.updateSql);
        try {
            for (int i = 0; i < table.columns.length; i++) {
                bind(statement, i + 1, table.read(table.columns[i], item));
            }
            // The key is bound last, to the ? of the WHERE clause after all SET parameters; a key
            // with no row updates nothing and is not reported.
            bind(statement, table.columns.length + 1, table.read(table.id, item));
            statement.executeUpdateDelete();
        } finally {
            statement.close();
            remember();
        }
    }

    /**
     * Deletes the row of the given class whose key is id.
     */
    public synchronized void delete(Class<?> type, int id) {
        Table table = table(type);
        // Identifiers are quoted, so a class or field named like an SQL keyword, such as Order,
        // still works.
        SQLiteStatement statement = connection().compileStatement(
                "DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.getName()) + "=?");
        try {
            statement.bindLong(1, id);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
            remember();
        }
    }

    /**
     * Number of rows stored for the class.
     */
    public synchronized int size(Class<?> type) {
        Table table = table(type);
        SQLiteStatement statement = connection().compileStatement(
                "SELECT COUNT(*) FROM " + quote(table.name));
        // Reading changes nothing on disk, so no remember() follows.
        try {
            return (int) statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * All rows of the class in key order, as a new list.
     */
    public synchronized <T> ArrayList<T> getAll(Class<T> type) {
        Table table = table(type);
        // Sorting by the key makes the order independent of how SQLite scans the table.
        return query(table, type, "SELECT * FROM " + quote(table.name)
                + " ORDER BY " + quote(table.id.getName()), new Object[0]);
    }

    /**
     * Rows whose column equals value, in key order, as a new list. column is a field name of the
     * class. A number is compared as a number and null matches NULL.
     */
    public synchronized <T> ArrayList<T> find(Class<T> type, String column, Object value) {
        Table table = table(type);
        // The lookup ignores case; the SQL uses the field's own spelling, and unknown names are
        // rejected before any SQL is built.
        Field field = table.field(column);
        if (field == null) {
            throw new IllegalArgumentException(type.getSimpleName() + " has no column " + column);
        }
        String sql = "SELECT * FROM " + quote(table.name) + " WHERE " + quote(field.getName());
        Object[] args;
        // NULL never equals anything in SQL, so null needs IS NULL instead of a bound =?.
        if (value == null) {
            sql += " IS NULL";
            args = new Object[0];
        } else {
            sql += "=?";
            // Bound through BindingFactory, so e.g. Integer 5 matches an INTEGER column holding 5
            // and true matches 1.
            args = new Object[]{value};
        }
        return query(table, type, sql + " ORDER BY " + quote(table.id.getName()), args);
    }

    /**
     * Rows matching the where clause, which is used as given and may end with ORDER BY, GROUP BY
     * or LIMIT. Throws QueryIsNotTrue when SQLite rejects the clause.
     */
    public synchronized <T> ArrayList<T> findByQuery(Class<T> type, String where) {
        Table table = table(type);
        try {
            // For where = count > 3 LIMIT 5 the SQL becomes SELECT * FROM "Note" WHERE count > 3
            // LIMIT 5; no key order is added here.
            return query(table, type, "SELECT * FROM " + quote(table.name) + " WHERE " + where,
                    new Object[0]);
        } catch (SQLiteException e) {
            // Subclasses report I/O, locking or corruption, not a bad clause.
            if (e.getClass() != SQLiteException.class) {
                throw e;
            }
            QueryIsNotTrue error = new QueryIsNotTrue();
            // The SQLite error is attached as the cause, so its message stays available.
            error.initCause(e);
            throw error;
        }
    }

    /******************************************************************/
    /*****************CONNECTION***************************************/
    /******************************************************************/

    /**
     * The open connection, opened (or reopened after the file was replaced) if needed.
     */
    private SQLiteDatabase connection() {
        if (database != null && database.isOpen()) {
            // This class records both values after its own writes, so any difference means the
            // file was written by something else.
            if (databaseFile.length() == knownLength && databaseFile.lastModified() == knownModified) {
                return database;
            }
            Log.w(TAG, "database file was replaced, reopening it");
        }
        // This also clears checkedTables, so every table is checked again on the new connection; a
        // replaced file may lack tables or columns.
        closeConnection();

        File folder = databaseFile.getParentFile();
        // SQLite cannot create the file in a folder that does not exist yet.
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        // A rollback journal keeps everything in the one file, which is what gets copied over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            database.disableWriteAheadLogging();
        }
        remember();
        return database;
    }

    private void closeConnection() {
        checkedTables.clear();
        if (database != null) {
            try {
                // A failing close is only logged; the reference is dropped either way, so the next
                // call opens a fresh connection.
                database.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "closing the database failed", e);
            }
            database = null;
        }
    }

    private void remember() {
        knownLength = databaseFile.length();
        knownModified = databaseFile.lastModified();
    }

    /******************************************************************/
    /*****************TABLES*******************************************/
    /******************************************************************/

    /**
     * The mapping of the class, with its table created and completed on the current connection.
     */
    private Table table(Class<?> type) {
        // Mappings are shared across connections, but the table check below runs once per
        // connection.
        Table table = TABLES.get(type);
        if (table == null) {
            table = new Table(type);
            TABLES.put(type, table);
        }
        // connection() must run before the checkedTables test, since a reopen inside it clears
        // that set.
        SQLiteDatabase db = connection();
        if (checkedTables.contains(type)) {
            return table;
        }

        // IF NOT EXISTS leaves an existing table, perhaps from an older file, as it is; the
        // columns it lacks are found next.
        db.execSQL(table.createSql);
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                // SQLite column names ignore case, so both sides are compared in lower case.
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        if (!existing.contains(table.id.getName().toLowerCase(Locale.US))) {
            // addColumnSql gives the key column only its type, without PRIMARY KEY or
            // AUTOINCREMENT.
            db.execSQL(table.addColumnSql(table.id));
        }
        for (Field field : table.columns) {
            if (!existing.contains(field.getName().toLowerCase(Locale.US))) {
                db.execSQL(table.addColumnSql(field));
            }
        }
        // CREATE and ALTER TABLE change the file, so its state is recorded again.
        remember();
        checkedTables.add(type);
        return table;
    }

    private <T> ArrayList<T> query(Table table, Class<T> type, String sql, Object[] args) {
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = connection().rawQueryWithFactory(new BindingFactory(args), sql, null, null);
        try {
            String[] names = cursor.getColumnNames();
            // Result columns are matched to fields once per query; a column with no field, such as
            // an aggregate or one left from an older class, is skipped.
            Field[] fields = new Field[names.length];
            for (int i = 0; i < names.length; i++) {
                fields[i] = table.field(names[i]);
            }
            while (cursor.moveToNext()) {
                // Fields without a column keep the values the no-argument constructor gives them.
                Object item = table.newInstance();
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] != null) {
                        table.write(fields[i], item, cursor, i);
                    }
                }
                result.add(type.cast(item));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void bind(SQLiteProgram program, int index, Object value) {
        // Order matters: Boolean is tested before Number, and Float or Double before other
        // Numbers, so true becomes 1 and 2.5 is not cut to 2 by longValue.
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Boolean) {
            program.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            program.bindLong(index, ((Number) value).longValue());
        } else {
            // Anything else, a String included, is bound as its toString text.
            program.bindString(index, value.toString());
        }
    }

    private static String quote(String identifier) {
        // Embedded double quotes are doubled, so a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Binds the query's values with their own types before the query runs, so a number is not
     * turned into text.
     */
    private static final class BindingFactory implements SQLiteDatabase.CursorFactory {
        private final Object[] args;

        BindingFactory(Object[] args) {
            this.args = args;
        }

        @Override
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
            // Values are bound onto the query the driver passes in, before the cursor wraps it;
            // rawQueryWithFactory gets no string arguments, so these are the only bound values.
            for (int i = 0; i < args.length; i++) {
                bind(query, i + 1, args[i]);
            }
            return new SQLiteCursor(masterQuery, editTable, query);
        }
    }

    /**
     * How one entity class maps to its table.
     */
    private static final class Table {
        final String name;
        final Field id;
        /**
         * Every mapped field except the @Id one, in declaration order.
         */
        final Field[] columns;
        final Constructor<?> constructor;
        final String createSql;
        final String insertSql;
        /**
         * Null when the class has no column besides the key.
         */
        final String updateSql;
        private final Map<String, Field> byName = new HashMap<String, Field>();

        Table(Class<?> type) {
            name = type.getSimpleName();
            Field key = null;
            ArrayList<Field> others = new ArrayList<Field>();
            // Only fields declared by the class itself are mapped; inherited fields are not.
            for (Field field : type.getDeclaredFields()) {
                // Synthetic fields, such as the outer-instance reference of an inner class, are
                // not columns.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Called for its check: one field of an unsupported type makes the whole class
                // fail here, before any SQL runs.
                columnType(field);
                field.setAccessible(true);
                // Lower-case keys reject a pair such as text and Text, which SQLite would treat as
                // one column.
                if (byName.put(field.getName().toLowerCase(Locale.US), field) != null) {
                    throw new IllegalArgumentException(name + " has two fields named " + field.getName());
                }
                if (field.isAnnotationPresent(Id.class)) {
                    if (key != null) {
                        throw new IllegalArgumentException(name + " has more than one @Id field");
                    }
                    key = field;
                } else {
                    others.add(field);
                }
            }
            if (key == null) {
                throw new IllegalArgumentException(name + " has no @Id field");
            }
            id = key;
            columns = others.toArray(new Field[others.size()]);
            try {
                // query() creates every row object through this constructor.
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(name + " has no constructor without arguments", e);
            }

            // For a class Note with @Id int id, String text and int count, this builds CREATE
            // TABLE IF NOT EXISTS "Note" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "text" TEXT,
            // "count" INTEGER), INSERT INTO "Note" ("text", "count") VALUES (?, ?) and UPDATE
            // "Note" SET "text"=?, "count"=? WHERE "id"=?.
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                    .append(" (").append(quote(id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            StringBuilder insertNames = new StringBuilder();
            StringBuilder insertValues = new StringBuilder();
            StringBuilder update = new StringBuilder("UPDATE ").append(quote(name)).append(" SET ");
            for (int i = 0; i < columns.length; i++) {
                String column = quote(columns[i].getName());
                create.append(", ").append(column).append(' ').append(columnType(columns[i]));
                if (i > 0) {
                    insertNames.append(", ");
                    insertValues.append(", ");
                    update.append(", ");
                }
                insertNames.append(column);
                insertValues.append('?');
                update.append(column).append("=?");
            }
            createSql = create.append(')').toString();
            if (columns.length == 0) {
                // SQL allows no empty column list, so a class with only a key inserts its row with
                // DEFAULT VALUES.
                insertSql = "INSERT INTO " + quote(name) + " DEFAULT VALUES";
                updateSql = null;
            } else {
                insertSql = "INSERT INTO " + quote(name) + " (" + insertNames + ") VALUES (" + insertValues + ")";
                updateSql = update.append(" WHERE ").append(quote(id.getName())).append("=?").toString();
            }
        }

        /**
         * For a table that already exists without this field. Rows already there get the value an
         * unset field of that type has: 0 for primitives, NULL otherwise.
         */
        String addColumnSql(Field field) {
            String sql = "ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(field.getName()) + " " + columnType(field);
            return field.getType().isPrimitive() ? sql + " DEFAULT 0" : sql;
        }

        Field field(String column) {
            return byName.get(column.toLowerCase(Locale.US));
        }

        Object newInstance() {
            try {
                return constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + name, e);
            }
        }

        Object read(Field field, Object item) {
            try {
                return field.get(item);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void writeId(Object item, long value) {
            Class<?> type = id.getType();
            try {
                if (type == int.class || type == Integer.class) {
                    // The row id is narrowed to int for an int key; key types other than int and
                    // long are left unchanged.
                    id.set(item, (int) value);
                } else if (type == long.class || type == Long.class) {
                    id.set(item, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Sets the field from column index of the cursor's current row.
         */
        void write(Field field, Object item, Cursor cursor, int index) {
            Class<?> type = field.getType();
            boolean isNull = cursor.isNull(index);
            Object value;
            // String is read first because getString already gives null for a NULL column.
            if (type == String.class) {
                value = cursor.getString(index);
            } else if (isNull && !type.isPrimitive()) {
                value = null;
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == boolean.class || type == Boolean.class) {
                // Booleans are stored as 0 or 1; any non-zero value reads as true.
                value = cursor.getLong(index) != 0;
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else {
                // Only float and Float reach this branch, since columnType admits no other type.
                value = cursor.getFloat(index);
            }
            try {
                field.set(item, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static String columnType(Field field) {
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == String.class) {
                return "TEXT";
            }
            // E.g. a java.util.Date field ends up here; the exception leaves Table's constructor,
            // so the class cannot be used at all.
            throw new IllegalArgumentException(field.getDeclaringClass().getSimpleName() + "." + field.getName()
                    + " has type " + type.getName() + ", which cannot be stored");
        }
    }
}
