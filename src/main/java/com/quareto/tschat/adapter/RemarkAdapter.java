/*
 * Static fields shared by the whole process; each new value overwrites the last one.
 */
package com.quareto.tschat.adapter;

/**
 * The remark last given to a user: the chat member lists copy it onto that user's entries.
 */
public class RemarkAdapter {
    public static String targetUid;
    public static String targetRemark;
}
