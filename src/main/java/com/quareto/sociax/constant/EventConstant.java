package com.quareto.sociax.constant;

/** Values of an event's fields as the server sends them. */
public class EventConstant {
    /** audit: sign-ups wait for the organiser's review. */
    public static final String ENROLLMENT_AUDIT = "1";
    /** audit: sign-ups are taken at once. */
    public static final String ENROLLMENT_NOT_AUDIT = "0";

    /** enrollment_status of the current user (0: not signed up): signed up. */
    public static final int ENROLLMENT_STATUS_APPLIED = 1;
    /** enrollment_status: the sign-up waits for review. */
    public static final int ENROLLMENT_STATUS_AUDITING = 2;
    /** enrollment_status: the sign-up was refused. */
    public static final int ENROLLMENT_STATUS_REFUSE = 3;
}
