// Stand-in for LitePal (org.litepal), which no registry serves: model classes mapped to SQLite tables by reflection.
package org.litepal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.Gson;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A model's table is named after its class and has an "id" key plus one column per field of the
 * class and its superclasses below LitePalSupport (static and transient fields left out).
 * Numbers, booleans, dates and byte arrays are stored as such, strings as text, and anything else
 * (lists of items and other objects) as its JSON text.
 */
public class Tables {
    /** The tables known to be in the database: made by {@link #of} or found by {@link #exists}. */
    private static final Set<String> sKnown = new HashSet<>();
    private static final Map<Class<?>, List<Field>> sFields = new ConcurrentHashMap<>();
    private static final Gson sGson = new Gson();

    public static synchronized String of(Class<?> modelClass) {
        String table = modelClass.getSimpleName();
        if (sKnown.add(table)) {
            // Fields added to a model later get no column here, because a table that already
            // exists keeps its columns. LitePal itself adds such columns when the version in
            // litepal.xml is raised.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            LitePal.getDatabase().execSQL(sql.append(')').toString());
        }
        return table;
    }

    /** A new database has none of the tables made so far. */
    static synchronized void forget() {
        sKnown.clear();
    }

    static synchronized boolean exists(String table) {
        if (sKnown.contains(table)) {
            return true;
        }
        boolean exists = DatabaseUtils.longForQuery(LitePal.getDatabase(),
                "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE", new String[]{table}) > 0;
        if (exists) {
            sKnown.add(table);
        }
        return exists;
    }

    public static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static int delete(String table, String[] conditions) {
        return LitePal.getDatabase().delete(table, clause(conditions), args(conditions));
    }

    /** The ids of the rows of the model's table that meet the conditions. */
    public static List<Long> ids(Class<?> modelClass, String[] conditions) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(of(modelClass), new String[]{"id"}, clause(conditions), args(conditions), null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    public static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                String name = field.getName();
                Object value = field.get(model);
                Class<?> type = field.getType();
                if (value == null) {
                    values.putNull(name);
                } else if (type == boolean.class || type == Boolean.class) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    if (value instanceof Float || value instanceof Double) {
                        values.put(name, ((Number) value).doubleValue());
                    } else {
                        values.put(name, ((Number) value).longValue());
                    }
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof String || value instanceof Character) {
                    values.put(name, value.toString());
                } else {
                    values.put(name, sGson.toJson(value, field.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** The models of the cursor's rows; the columns are looked up once. */
    public static <T> List<T> readAll(Class<T> modelClass, Cursor cursor) {
        List<Field> fields = fields(modelClass);
        int[] columns = new int[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = cursor.getColumnIndex(fields.get(i).getName());
        }
        int idColumn = cursor.getColumnIndexOrThrow("id");
        List<T> models = new ArrayList<>();
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).assignBaseObjId(cursor.getLong(idColumn));
                }
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i] >= 0 && !cursor.isNull(columns[i])) {
                        fields.get(i).set(model, readValue(fields.get(i), cursor, columns[i]));
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
        return models;
    }

    private static Object readValue(Field field, Cursor cursor, int index) {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == char.class || type == Character.class) return cursor.getString(index).charAt(0);
        if (type == String.class) return cursor.getString(index);
        if (type == Date.class) return new Date(cursor.getLong(index));
        if (type == byte[].class) return cursor.getBlob(index);
        return sGson.fromJson(cursor.getString(index), field.getGenericType());
    }

    private static String columnType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type.isPrimitive() && type != char.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Date.class) return "INTEGER";
        if (type == byte[].class) return "BLOB";
        return "TEXT";
    }

    /** The class's stored fields, found once. */
    private static List<Field> fields(Class<?> modelClass) {
        return sFields.computeIfAbsent(modelClass, Tables::declaredFields);
    }

    private static List<Field> declaredFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
