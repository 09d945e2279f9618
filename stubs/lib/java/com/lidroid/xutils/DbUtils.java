// Stand-in for xUtils 2's DbUtils (library not served): a small ORM on the platform's SQLite. An entity's table comes
// from @Table and its columns from the @Column/@Id fields (int, long, boolean, String); the table is created on first
// use. The key is the @Id field (else a field named "id"); an int/long key autoincrements unless @NoAutoIncrement.
// Values are always bound as SQL parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<>();
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Each call opens a new DbUtils on the database, while xUtils 2 keeps one instance per
     * database name and hands that same instance back on later calls.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** When allowed, each write runs in its own transaction. */
    public DbUtils configAllowTransaction(boolean allow) {
        this.allowTransaction = allow;
        return this;
    }

    /** Inserts the entity; an autoincrement key left at 0 is filled with the new row id. */
    public void save(Object entity) throws DbException {
        // In xUtils 2 only saveBindingId writes the new row id back into the entity and save
        // leaves the key field unchanged, so this stub's save does more than the library's.
        write(entity, false);
    }

    /** Inserts the entity, or replaces the row with the same key. */
    public void saveOrUpdate(Object entity) throws DbException {
        write(entity, true);
    }

    /** Deletes the entity's row (by its key). */
    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExists(type);
        Field id = idField(type);
        beginTransaction();
        try {
            database.delete(tableName(type), quote(columnName(id)) + " = ?", new String[]{String.valueOf(get(id, entity))});
            setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    /** The first row the selector finds, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> rows = query(selector, " LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every row the selector finds (an empty list when none). */
    public <T> List<T> findAll(Selector selector) throws DbException {
        // Never null here, because query creates a missing table and then finds no rows; xUtils 2
        // findAll instead returns null when the table does not exist yet.
        return query(selector, "");
    }

    private void write(Object entity, boolean replace) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExists(type);
        Field id = idField(type);
        boolean generateId = isAutoIncrement(id) && ((Number) get(id, entity)).longValue() == 0;
        ContentValues values = new ContentValues();
        for (Field field : columns(type)) {
            if (field.equals(id) && generateId) {
                continue;
            }
            Object value = get(field, entity);
            String column = columnName(field);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else {
                values.put(column, value.toString());
            }
        }
        beginTransaction();
        try {
            long rowId = replace && !generateId
                    ? database.replaceOrThrow(tableName(type), null, values)
                    : database.insertOrThrow(tableName(type), null, values);
            if (generateId) {
                if (id.getType() == long.class) {
                    id.setLong(entity, rowId);
                } else {
                    id.setInt(entity, (int) rowId);
                }
            }
            setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        createTableIfNotExists(type);
        List<T> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selector.toSql(tableName(type)) + limit, selector.getSelectionArgs());
            while (cursor.moveToNext()) {
                rows.add(this.<T>read(type, cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private <T> T read(Class<?> type, Cursor cursor) throws DbException {
        try {
            Object entity = type.newInstance();
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (fieldType == int.class) {
                    field.setInt(entity, cursor.getInt(index));
                } else if (fieldType == long.class) {
                    field.setLong(entity, cursor.getLong(index));
                } else if (fieldType == boolean.class) {
                    field.setBoolean(entity, cursor.getInt(index) != 0);
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return (T) entity;
        } catch (InstantiationException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private synchronized void createTableIfNotExists(Class<?> type) throws DbException {
        if (createdTables.contains(type)) {
            return;
        }
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type))).append(" (");
        boolean first = true;
        for (Field field : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(columnName(field))).append(' ').append(sqlType(field));
            if (field.equals(id)) {
                sql.append(isAutoIncrement(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else if (field.getAnnotation(Unique.class) != null) {
                sql.append(" UNIQUE");
            }
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.defaultValue().length() > 0) {
                sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
            }
        }
        sql.append(')');
        try {
            database.execSQL(sql.toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
        createdTables.add(type);
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Only fields marked @Column or @Id become columns. xUtils 2 also maps unannotated
            // non-static, non-transient fields of supported types, so entities that rely on that
            // get fewer columns here.
            if (field.getAnnotation(Column.class) != null || field.getAnnotation(Id.class) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        Field named = null;
        for (Field field : columns(type)) {
            if (field.getAnnotation(Id.class) != null) {
                return field;
            }
            // The fallback key is only a field named exactly id, while xUtils 2 also accepts a
            // field named _id.
            if (field.getName().equals("id")) {
                named = field;
            }
        }
        if (named == null) {
            throw new DbException("no @Id or id field in " + type.getName());
        }
        return named;
    }

    private static boolean isAutoIncrement(Field id) {
        return (id.getType() == int.class || id.getType() == long.class) && id.getAnnotation(NoAutoIncrement.class) == null;
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.column() : field.getName();
    }

    private static String sqlType(Field field) throws DbException {
        Class<?> type = field.getType();
        // Only int, long, boolean and String fields are mapped, and any other type throws. xUtils
        // 2 converts many more, such as boxed numbers, double, float and java.util.Date.
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == String.class) {
            return "TEXT";
        }
        throw new DbException("unsupported column type " + type.getName() + " of " + field);
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }
}
