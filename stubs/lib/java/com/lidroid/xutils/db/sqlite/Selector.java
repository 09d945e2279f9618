// Stand-in for xUtils 2's Selector (library not served): a query on one entity table, as the callers chain it:
// from(cls), where(column, op, value), orderBy(column, desc). The value is bound as an SQL parameter.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String whereColumn;
    private String whereOp;
    private Object whereValue;
    private String orderColumn;
    private boolean orderDesc;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereColumn = columnName;
        whereOp = op;
        whereValue = value;
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderColumn = columnName;
        orderDesc = desc;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement on the given table, with one "?" for the where value (see {@link #getSelectionArgs()}). */
    public String toSql(String tableName) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (whereColumn != null) {
            sql.append(" WHERE \"").append(whereColumn).append("\" ").append(whereOp).append(" ?");
        }
        if (orderColumn != null) {
            sql.append(" ORDER BY \"").append(orderColumn).append('"').append(orderDesc ? " DESC" : " ASC");
        }
        return sql.toString();
    }

    public String[] getSelectionArgs() {
        if (whereColumn == null) {
            return null;
        }
        return new String[]{String.valueOf(whereValue)};
    }
}
