/*
 * A page of parsed items; BaseListFragment shows the rows that getList returns.
 */
package com.quareto.tschat.bean;

import java.util.List;

/**
 * One page of items parsed from a reply.
 */
public interface ListEntity<T extends Entity> {

    List<T> getList();
}
