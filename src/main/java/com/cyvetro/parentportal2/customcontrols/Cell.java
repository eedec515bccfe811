package com.cyvetro.parentportal2.customcontrols;

import java.util.Date;

/**
 * One day of the CalendarView grid.
 */
public class Cell {
    /**
     * This holds the Date passed in, not a copy.
     */
    private final Date cellDate;

    public Cell(Date cellDate) {
        this.cellDate = cellDate;
    }

    public Date getCellDate() {
        return cellDate;
    }
}
