/*
 * Declares one constant, _all, with the value zero.
 */
package ru.dratavo.droidcashcore;

public class BR {

    public static final int _all = 0;

}
