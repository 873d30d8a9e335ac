package com.quareto.sociax.constant;

/** Student verification settings. */
public class Verify {
    /** Pictures picked for one card (student card or campus card) of a verification. */
    public static final int MAX_ATTACH_COUNT_HOMIE = 1;
}
