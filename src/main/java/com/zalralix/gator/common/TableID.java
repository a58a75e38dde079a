/*
 * Hands out table aliases. The identifier is "t" followed by a counter, or the prefix, "_t" and
 * the counter, and nextTableID advances the counter. The built identifier is cached until the
 * counter changes.
 */
package com.zalralix.gator.common;

import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;

public class TableID implements Cloneable{
    private int tableNum = 0;

    private CompositeString tableString = null;

    private CompositeString prefix = null;

    public TableID() {}

    /**
     * Starts a new counter at 0 whose aliases are prefixed with the input's current identifier.
     */
    public TableID(TableID input) {
        prefix = input.getIdentifier();
    }

    public void nextTableID() {
        tableNum++;
        // Cleared so getIdentifier rebuilds the alias with the new number.
        tableString = null;
    }

    public CompositeString getIdentifier()  {
        if (this.tableString == null) {
            if (prefix == null) {
                this.tableString = new CompositeString(new CompositeStringBuffer().append("t").appendReference(tableNum));
            }
            else {
                this.tableString = new CompositeString(new CompositeStringBuffer().append(prefix).append("_t").appendReference(tableNum));
            }
        }
        return this.tableString;
    }

    /**
     * Copies the counter and prefix but not the cached identifier, which the copy rebuilds on
     * first use.
     */
    public Object clone() {
        TableID x = new TableID();
        x.tableNum = this.tableNum;
        x.prefix = this.prefix;
        return x;
    }
}
