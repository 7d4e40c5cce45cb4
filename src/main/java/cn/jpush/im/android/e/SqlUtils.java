package cn.jpush.im.android.e;

import java.util.Collection;

/** Helpers for SQL strings and the numbers read from them. */
public final class SqlUtils {

    public static long toLong(String value) {
        try {
            // Null, blank or non-numeric text gives 0, and so does a number outside the long
            // range.
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** "column IN (1,2,3)"; the ids are numbers, so they are written into the clause. Empty for no ids. */
    public static String buildInClause(String column, Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            // With no ids the clause is empty, so the caller has to leave out the WHERE or AND
            // around it.
            return "";
        }
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (Long id : ids) {
            // A null element throws here.
            sb.append(id.longValue()).append(',');
        }
        // Drops the trailing comma: ids 1 and 2 give "col IN (1,2)".
        sb.setLength(sb.length() - 1);
        return sb.append(')').toString();
    }

    /** "a = ? AND b = ?" for the given columns. */
    public static String buildSelection(String[] columns) {
        // Each column adds one ?, so the args must hold one value per column, in the same order.
        // An empty array gives "".
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(column).append(" = ?");
        }
        return sb.toString();
    }

    public static String buildWhere(String[] columns) {
        return buildSelection(columns);
    }
}
