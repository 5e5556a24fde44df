package com.tencent.ysdk.shell;

/**
 * The parts of one SELECT over a table: DatabaseHelper.query runs it with the selection's values
 * bound as parameters.
 */
public class QueryBuilder {
    String table;
    String selection;
    String[] selectionArgs;
    String orderBy;
    String limit;

    public void setTable(String table) {
        this.table = table;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * setWhere and setSelection set the same field, as do setArgs and setSelectionArgs, so the
     * later call wins.
     */
    public void setWhere(String where) {
        this.selection = where;
    }

    public void setSelectionArgs(String[] args) {
        this.selectionArgs = args;
    }

    public void setArgs(String[] args) {
        this.selectionArgs = args;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
