package com.velvivik.sayhi.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velvivik.sayhi.zdb.dbhelper.DBClass;
import com.velvivik.sayhi.zdb.dbhelper.NotRequiredForDB;
import com.velvivik.sayhi.zdb.dbhelper.Unique;
import com.velvivik.sayhi.zdb.model.Room;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps DBClass models to tables, ContentValues and back by reflection. The table is the simple
 * class name and every instance field is a column of the same name, except fields marked
 * @NotRequiredForDB. Booleans are stored as 1/0, and nested objects (Room.msg,
 * ChatMessage.attachment, LocalContact._profile) as one TEXT column of JSON.
 */
public class DBUtil {

    private static final String TAG = DBUtil.class.getSimpleName();

    private static final Gson gson = new Gson();

    /**
     * The _id column is UNIQUE, as is any field marked @Unique. The table keeps its integer rowid,
     * which the provider returns as the last segment of an inserted Uri.
     */
    public static String createTableSql(Class<? extends DBClass> dbClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + dbClass.getSimpleName() + " (");
        List<Field> fields = getFields(dbClass);

        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(field.getName()).append(" ").append(getColumnType(field.getType()));
            if (field.getName().equals("_id") || field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
        }
        return sql.append(")").toString();
    }

    /**
     * Null fields are left out, so a partly filled object updates only the columns it holds.
     */
    public static ContentValues toContentValues(DBClass object) {
        ContentValues values = new ContentValues();

        for (Field field : getFields(object.getClass())) {
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                Logger.e(TAG, e.getMessage());
                continue;
            }
            if (value == null) {
                continue;
            }

            String column = field.getName();
            if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Float) {
                values.put(column, (Float) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else {
                values.put(column, gson.toJson(value));
            }
        }
        return values;
    }

    /**
     * Reads the cursor's current row without moving or closing it. Columns the cursor lacks and SQL
     * NULLs leave the field as it is, so projections and joined cursors (rljq) map too. Returns
     * null if the class cannot be created.
     */
    public static <T> T cursorToObject(Cursor cursor, Class<T> objectClass) {
        T object;
        try {
            object = objectClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.e(TAG, e.getMessage());
            return null;
        }

        for (Field field : getFields(objectClass)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }

            Class<?> type = field.getType();
            try {
                if (type == String.class) {
                    field.set(object, cursor.getString(index));
                } else if (type == Integer.class || type == int.class) {
                    field.set(object, cursor.getInt(index));
                } else if (type == Long.class || type == long.class) {
                    field.set(object, cursor.getLong(index));
                } else if (type == Float.class || type == float.class) {
                    field.set(object, cursor.getFloat(index));
                } else if (type == Double.class || type == double.class) {
                    field.set(object, cursor.getDouble(index));
                } else if (type == Boolean.class || type == boolean.class) {
                    field.set(object, cursor.getInt(index) != 0);
                } else {
                    field.set(object, gson.fromJson(cursor.getString(index), type));
                }
            } catch (IllegalAccessException | JsonParseException e) {
                Logger.e(TAG, e.getMessage());
            }
        }
        return object;
    }

    /**
     * Maps every row from the first and closes the cursor. A null cursor gives an empty list.
     */
    public static <T> List<T> cursorToList(Cursor cursor, Class<T> objectClass) {
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        if (cursor.moveToFirst()) {
            do {
                list.add(cursorToObject(cursor, objectClass));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Works on a Room table cursor and on the rljq join, whose profile columns have no Room field
     * and whose duplicate _id columns hold the same value.
     */
    public static Room cursorToRoom(Cursor cursor) {
        return cursorToObject(cursor, Room.class);
    }

    private static String getColumnType(Class<?> type) {
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class
                || type == Boolean.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == Float.class || type == float.class || type == Double.class || type == double.class) {
            return "REAL";
        }
        // Strings, and nested objects kept as JSON
        return "TEXT";
    }

    /**
     * The instance fields that are columns, made accessible.
     */
    private static List<Field> getFields(Class<?> objectClass) {
        List<Field> fields = new ArrayList<>();

        for (Field field : objectClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || field.isAnnotationPresent(NotRequiredForDB.class)) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }
}
