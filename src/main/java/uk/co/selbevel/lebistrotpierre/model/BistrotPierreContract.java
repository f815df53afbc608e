package uk.co.selbevel.lebistrotpierre.model;

import android.provider.BaseColumns;

final public class BistrotPierreContract {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private BistrotPierreContract() {}

    /* Inner class that defines the table contents */
    public static class Bistrot implements BaseColumns {
        /**
         * Table and column names for the bistrot table. _ID and _COUNT come from BaseColumns.
         */
        public static final String TABLE_NAME = "bistrot";
        public static final String COLUMN_NAME_REF = "ref";
    }
}
