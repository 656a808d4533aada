/*
 * Integer ids for bindable variables; 0 (_all) means every property changed.
 */
package com.evritix.reader;

public class BR {
    public static final int _all = 0;

    public static final int article = 2;
    public static final int viewModel = 1;
}
