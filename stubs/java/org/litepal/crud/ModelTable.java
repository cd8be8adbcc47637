/*
 * Maps each model class to one SQLite table built by reflection on first use, with every table
 * sharing one database. Unlike LitePal, which creates and upgrades tables from the version in
 * litepal.xml, each table here is created once with CREATE TABLE IF NOT EXISTS. A field added to a
 * model later therefore gets no column in a database that already holds its table.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Stand-in for LitePal's table mapping (not served; the real library reads assets/litepal.xml, this
// one does not): a model class is a table of its simple name in the database "litepal.db", created
// on first use, with "id INTEGER PRIMARY KEY AUTOINCREMENT" and a column per instance field of type
// long, int, boolean (INTEGER), double (REAL) or String (TEXT). A field named id holds the row id.
// Values and the arguments of conditions go to SQLite as parameters.
public final class ModelTable {
    private static final Map<Class<?>, String> COLUMN_TYPES = new HashMap<>();
    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<>();
    private static final Set<Class<?>> CREATED = new HashSet<>();
    private static Context context;
    private static SQLiteDatabase database;

    static {
        for (Class<?> type : new Class<?>[]{long.class, Long.class, int.class, Integer.class, boolean.class, Boolean.class}) {
            COLUMN_TYPES.put(type, "INTEGER");
        }
        COLUMN_TYPES.put(double.class, "REAL");
        COLUMN_TYPES.put(Double.class, "REAL");
        COLUMN_TYPES.put(String.class, "TEXT");
    }

    private final Class<?> modelClass;
    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private Field idField;
    private final String createSql;

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        name = modelClass.getSimpleName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> type = modelClass; type != LitePalSupport.class && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String columnType = COLUMN_TYPES.get(field.getType());
                // Fields of other types, such as float, short, char or Date, are skipped here and
                // never stored, whereas LitePal stores them as columns.
                if (columnType == null || field.isSynthetic() || (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getName().equalsIgnoreCase("id")) {
                    idField = field;
                } else {
                    fields.add(field);
                    sql.append(", ").append(field.getName()).append(' ').append(columnType);
                }
            }
        }
        createSql = sql.append(')').toString();
    }

    /**
     * Called by LitePal.initialize; a later call (a new application) opens the database again.
     */
    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        database = null;
    }

    public static synchronized ModelTable of(Class<?> modelClass) {
        return TABLES.computeIfAbsent(modelClass, ModelTable::new);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll() {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = db().query(name, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                Object model = modelClass.getDeclaredConstructor().newInstance();
                if (idField != null) {
                    read(cursor, idField, model);
                }
                for (Field field : fields) {
                    read(cursor, field, model);
                }
                models.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + modelClass.getName(), e);
        }
        return models;
    }

    public int count(String... conditions) {
        return (int) DatabaseUtils.queryNumEntries(db(), name, where(conditions), arguments(conditions));
    }

    public int delete(String... conditions) {
        return db().delete(name, where(conditions), arguments(conditions));
    }

    public List<Long> ids(String... conditions) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db().query(name, new String[]{"id"}, where(conditions), arguments(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    public long id(Object model) {
        try {
            return idField == null ? 0 : ((Number) idField.get(model)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean insert(Object model) {
        long id = db().insert(name, null, values(model));
        if (id == -1) {
            return false;
        }
        setId(model, id);
        return true;
    }

    public void update(Object model, long id) {
        db().update(name, values(model), "id=?", new String[]{String.valueOf(id)});
        setId(model, id);
    }

    private SQLiteDatabase db() {
        synchronized (ModelTable.class) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) has not been called");
            }
            if (database == null || !database.isOpen()) {
                database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
                CREATED.clear();
            }
            if (CREATED.add(modelClass)) {
                database.execSQL(createSql);
            }
            return database;
        }
    }

    private static String where(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] arguments(String[] conditions) {
        return conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(model);
                String column = field.getName();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value);
                } else if (value instanceof Double) {
                    values.put(column, (Double) value);
                } else {
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private void read(Cursor cursor, Field field, Object model) throws IllegalAccessException {
        int index = cursor.getColumnIndexOrThrow(field.getName());
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
        } else if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else {
            field.set(model, cursor.getDouble(index));
        }
    }

    private void setId(Object model, long id) {
        try {
            if (idField != null) {
                if (idField.getType() == int.class || idField.getType() == Integer.class) {
                    idField.set(model, (int) id);
                } else {
                    idField.set(model, id);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
