// Stand-in for LitePal's model base class (org.litepal.crud.DataSupport): own code written from this app's callers.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 模型基类: 表名 = 类名小写; id INTEGER PRIMARY KEY AUTOINCREMENT; 其余字段同名列,
 * List 存 JSON 文本, DataSupport 子类字段存为 "字段名_id"。
 */
public abstract class DataSupport {

    /** 插入(id>0 时更新该行),成功返回 true */
    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveThrows() {
        SQLiteDatabase db = db(getClass());
        ContentValues values = toValues(this);
        long id = getId(this);
        if (id > 0 && db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
            return;
        }
        setId(this, db.insertOrThrow(table(getClass()), null, values));
    }

    /** 把本对象的字段值写入该 id 的行,返回受影响行数 */
    public int update(long id) {
        // Writes every mapped field, including zero, false and null values, whereas LitePal's
        // update skips fields left at their default values unless setToDefault names them.
        return db(getClass()).update(table(getClass()), toValues(this), "id = ?", new String[]{String.valueOf(id)});
    }

    public static <T extends DataSupport> T find(Class<T> cls, long id) {
        List<T> list = query(cls, "id = ?", new String[]{String.valueOf(id)}, "id", null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T extends DataSupport> List<T> findAll(Class<T> cls) {
        return query(cls, null, null, "id", null);
    }

    public static <T extends DataSupport> T findFirst(Class<T> cls) {
        List<T> list = query(cls, null, null, "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T extends DataSupport> T findLast(Class<T> cls) {
        List<T> list = query(cls, null, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** conditionAndArgs[0] 为条件原文,其后为 ? 参数 */
    public static Query where(String... conditionAndArgs) {
        return new Query(conditionAndArgs);
    }

    /** 无条件时删除全部 */
    public static int deleteAll(Class<?> cls, String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return db(cls).delete(table(cls), null, null);
        }
        return db(cls).delete(table(cls), conditions[0], args(conditions));
    }

    public static int delete(Class<?> cls, long id) {
        return db(cls).delete(table(cls), "id = ?", new String[]{String.valueOf(id)});
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        for (T model : collection) {
            model.saveThrows();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T max(Class<?> cls, String column, Class<T> type) {
        try (Cursor c = db(cls).rawQuery("SELECT MAX(" + column + ") FROM " + table(cls), null)) {
            c.moveToFirst();
            if (type == Integer.class || type == int.class) {
                return (T) Integer.valueOf(c.getInt(0));
            } else if (type == Long.class || type == long.class) {
                return (T) Long.valueOf(c.getLong(0));
            } else if (type == Double.class || type == double.class) {
                return (T) Double.valueOf(c.getDouble(0));
            }
            return (T) c.getString(0);
        }
    }

    /** where(...) 的查询对象 */
    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T extends DataSupport> List<T> find(Class<T> cls) {
            return query(cls, clause(), args(conditions), "id", null);
        }

        public <T extends DataSupport> T findLast(Class<T> cls) {
            List<T> list = query(cls, clause(), args(conditions), "id DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }

        private String clause() {
            return conditions == null || conditions.length == 0 ? null : conditions[0];
        }
    }

    // ---- 内部 ----

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    /** 映射的字段(不含 id) */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().equals("id") || sqlType(f) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("id");
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalStateException(cls.getName() + " has no id field");
    }

    private static long getId(Object model) {
        try {
            return ((Number) idField(model.getClass()).get(model)).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setId(Object model, long id) {
        Field f = idField(model.getClass());
        try {
            f.set(model, f.getType() == long.class || f.getType() == Long.class ? (Object) id : (Object) (int) id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || DataSupport.class.isAssignableFrom(t)) {
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        } else if (t == String.class || t == List.class) {
            return "TEXT";
        }
        return null;
    }

    private static String column(Field f) {
        return DataSupport.class.isAssignableFrom(f.getType()) ? f.getName() + "_id" : f.getName();
    }

    /** 取数据库,并按需建表 */
    private static SQLiteDatabase db(Class<?> cls) {
        SQLiteDatabase db = LitePal.getDatabase();
        // Runs CREATE TABLE IF NOT EXISTS on every access, so a table appears the first time its
        // class is used; LitePal creates its tables from the classes listed in litepal.xml.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(cls))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(cls)) {
            sql.append(", \"").append(column(f)).append("\" ").append(sqlType(f));
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                String col = column(f);
                if (v instanceof DataSupport) {
                    values.put(col, getId(v));
                } else if (DataSupport.class.isAssignableFrom(f.getType())) {
                    continue; // 未关联时不改动外键列
                } else if (v == null) {
                    values.putNull(col);
                } else if (v instanceof List) {
                    values.put(col, JSON.toJSONString(v));
                } else if (v instanceof Boolean) {
                    values.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    if (v instanceof Float || v instanceof Double) {
                        values.put(col, ((Number) v).doubleValue());
                    } else {
                        values.put(col, ((Number) v).longValue());
                    }
                } else {
                    values.put(col, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static <T extends DataSupport> List<T> query(Class<T> cls, String where, String[] args, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        List<Field> fields = fields(cls);
        try (Cursor c = db(cls).query(table(cls), null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                T model = cls.getDeclaredConstructor().newInstance();
                setId(model, c.getLong(c.getColumnIndexOrThrow("id")));
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (DataSupport.class.isAssignableFrom(f.getType()) || i < 0 || c.isNull(i)) {
                        continue; // 模型类型字段保持 null
                    }
                    f.set(model, readValue(f, c, i));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static Object readValue(Field f, Cursor c, int i) {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == List.class) {
            return JSON.parseObject(c.getString(i), f.getGenericType());
        }
        return c.getString(i);
    }
}
