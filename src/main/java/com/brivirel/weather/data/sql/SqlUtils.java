/*
 * Static helpers for hand-built SQLite SQL. They map NaN and null to SQL NULL in both directions
 * and join column names or values into delimited lists.
 */
package com.brivirel.weather.data.sql;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

public class SqlUtils {

    /**
     * Pairs with bindDoubleOrNull, which writes NaN back as NULL, so missing readings survive a
     * read-write cycle.
     */
    public static double getDoubleOrNaN(Cursor cursor, int index) {
        return cursor.isNull(index) ? Double.NaN : cursor.getDouble(index);
    }

    /**
     * Emits one ? per column; for example, table w with {a, b} gives INSERT INTO w(a,b) VALUES
     * (?,?), and values are bound 1-based in the same order. An empty array yields empty
     * parentheses.
     */
    public static final String buildInsertSql(String table, String[] params) {
        final StringBuilder sql = new StringBuilder(100);

        sql.append("INSERT INTO ");
        sql.append(table);
        sql.append("(");
        boolean first = true;
        for(int i=0; i<params.length; i++) {
            if(!first) {
                sql.append(",");
            } else {
                first = false;
            }
            sql.append(params[i]);
        }
        sql.append(") VALUES (");

        first = true;
        for(int i=0; i<params.length; i++) {
            if(!first) {
                sql.append(",");
            } else {
                first = false;
            }
            sql.append("?");
        }
        sql.append(")");
        return sql.toString();
    }

    public static void bindDoubleOrNull(SQLiteStatement statement, int index, double value) {
        if(Double.isNaN(value)) {
            statement.bindNull(index);
        } else {
            statement.bindDouble(index, value);
        }
    }

    public static void bindStringOrNull(SQLiteStatement statement, int index, String value) {
        if(value==null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Puts the delimiter only between items; for example, ", " with {a, b} gives `a`, `b`. The
     * loop stops before the last item and leaves i at its index for the final append.
     */
    static public String joinBackquoted(String delimeter, String[] strings) {
        if (strings.length == 0) {
            return "";
        } else {
            StringBuilder buffer = new StringBuilder();

            int i;
            for(i=0; i<strings.length-1; ++i) {
                buffer.append("`" + strings[i] + "`" + delimeter);
            }

            return buffer.toString() + "`" + strings[i] + "`";
        }
    }

    /**
     * sqlEscapeString quotes each value and doubles its single quotes, while null becomes NULL;
     * for example, {O'Neil, null} with "," gives 'O''Neil',NULL.
     */
    static public String joinEscapedValues(String delimeter, String[] strings) {
        if (strings.length == 0) {
            return "";
        } else {
            StringBuilder buffer = new StringBuilder();
            for(int i=0; i<strings.length; ++i) {
                if(strings[i]==null) {
                    buffer.append("NULL");
                } else {
                    buffer.append(DatabaseUtils.sqlEscapeString(strings[i]));
                }
                if(i<strings.length-1) {
                    buffer.append(delimeter);
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Prefixes each name with the table and a dot unless table is null; for example, w with {id,
     * temp} gives w.id,w.temp.
     */
    public static final String joinQualifiedColumns(String table, String[] params) {
        final StringBuilder sql = new StringBuilder(100);

        boolean first = true;
        for(int i=0; i<params.length; i++) {
            if(!first) {
                sql.append(",");
            } else {
                first = false;
            }
            if(table!=null) {
                sql.append(table);
                sql.append(".");
            }
            sql.append(params[i]);
        }
        return sql.toString();
    }

}
