package com.quareto.sociax.thinksnsbase.bean;

import java.util.ArrayList;

/** A page of items the API returns. */
public class ListData<T> extends ArrayList<T> {
}
