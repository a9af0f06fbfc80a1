package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Row <-> bean mapping for the *Db classes: a column holds the bean field of the same name
 * (case-insensitive), as XmlHelper maps elements. Only fields of simple types are stored.
 */
final class DbBean {
    private DbBean() {
    }

    private static final java.util.Set<String> KEYWORDS = new java.util.HashSet<String>(java.util.Arrays.asList((
            "ABORT ACTION ADD AFTER ALL ALTER ANALYZE AND AS ASC ATTACH AUTOINCREMENT BEFORE BEGIN BETWEEN BY "
            + "CASCADE CASE CAST CHECK COLLATE COLUMN COMMIT CONFLICT CONSTRAINT CREATE CROSS CURRENT_DATE "
            + "CURRENT_TIME CURRENT_TIMESTAMP DATABASE DEFAULT DEFERRABLE DEFERRED DELETE DESC DETACH DISTINCT "
            + "DROP EACH ELSE END ESCAPE EXCEPT EXCLUSIVE EXISTS EXPLAIN FAIL FOR FOREIGN FROM FULL GLOB GROUP "
            + "HAVING IF IGNORE IMMEDIATE IN INDEX INDEXED INITIALLY INNER INSERT INSTEAD INTERSECT INTO IS "
            + "ISNULL JOIN KEY LEFT LIKE LIMIT MATCH NATURAL NO NOT NOTNULL NULL OF OFFSET ON OR ORDER OUTER "
            + "PLAN PRAGMA PRIMARY QUERY RAISE RECURSIVE REFERENCES REGEXP REINDEX RELEASE RENAME REPLACE "
            + "RESTRICT RIGHT ROLLBACK ROW SAVEPOINT SELECT SET TABLE TEMP TEMPORARY THEN TO TRANSACTION "
            + "TRIGGER UNION UNIQUE UPDATE USING VACUUM VALUES VIEW VIRTUAL WHEN WHERE WITH WITHOUT").split(" ")));

    /** The column name as SQL may use it: a keyword (e.g. a field "Case") is quoted. */
    static String column(String name) {
        return KEYWORDS.contains(name.toUpperCase(Locale.ROOT)) ? "[" + name + "]" : name;
    }

    static boolean simple(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class
                || t == Double.class || t == Float.class || t == Boolean.class;
    }

    static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && simple(f.getType())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** Column definitions for the simple fields of type, e.g. "Name TEXT,ID INTEGER". */
    static String columns(Class<?> type) {
        StringBuilder sb = new StringBuilder();
        for (Field f : fields(type)) {
            if (f.getName().equals("_id")) {
                continue;
            }
            Class<?> t = f.getType();
            String sqlType = t == String.class ? "TEXT"
                    : (t == double.class || t == float.class || t == Double.class || t == Float.class) ? "REAL"
                    : "INTEGER";
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(column(f.getName())).append(' ').append(sqlType);
        }
        return sb.toString();
    }

    /** The bean's simple fields (not _id) as values; null fields are left out. */
    static ContentValues values(Object bean) {
        ContentValues cv = new ContentValues();
        for (Field f : fields(bean.getClass())) {
            if (f.getName().equals("_id")) {
                continue;
            }
            Object v;
            try {
                v = f.get(bean);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (v == null) {
                continue;
            }
            String name = column(f.getName());
            if (v instanceof Boolean) {
                cv.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Number) {
                if (v instanceof Double || v instanceof Float) {
                    cv.put(name, ((Number) v).doubleValue());
                } else {
                    cv.put(name, ((Number) v).longValue());
                }
            } else {
                cv.put(name, v.toString());
            }
        }
        return cv;
    }

    /** A new bean filled from the cursor's current row. */
    static <T> T read(Cursor c, Class<T> type) {
        Map<String, Integer> index = new HashMap<String, Integer>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            index.put(c.getColumnName(i).toLowerCase(Locale.ROOT), i);
        }
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T bean = ctor.newInstance();
            for (Field f : fields(type)) {
                Integer i = index.get(f.getName().toLowerCase(Locale.ROOT));
                if (i == null || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(bean, c.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(bean, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(bean, c.getLong(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(bean, c.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(bean, c.getFloat(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(bean, c.getInt(i) != 0);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** All rows of the cursor as beans; closes the cursor. */
    static <T> List<T> readAll(Cursor c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        try {
            while (c.moveToNext()) {
                list.add(read(c, type));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The first row as a bean, or null; closes the cursor. */
    static <T> T first(Cursor c, Class<T> type) {
        try {
            return c.moveToFirst() ? read(c, type) : null;
        } finally {
            c.close();
        }
    }

    /** Reads one field of a bean by name (for beans that offer no getter). */
    static Object get(Object bean, String name) {
        for (Field f : fields(bean.getClass())) {
            if (f.getName().equalsIgnoreCase(name)) {
                try {
                    return f.get(bean);
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Sets one field of a bean by name (for beans that offer no setter). */
    static void set(Object bean, String name, Object value) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        f.setAccessible(true);
                        f.set(bean, value);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }

    /** The first column of the first row as an int (0 when there is none); closes the cursor. */
    static int intValue(Cursor c) {
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The first column of the first row as a String ("" when there is none); closes the cursor. */
    static String stringValue(Cursor c) {
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }
}
