/*
 * Base for list items; each must say whether it is valid and give its userface.
 */
package com.quareto.sociax.thinksnsbase.bean;

import java.io.Serializable;

/**
 * Base of the items the list adapters hold.
 */
public abstract class SociaxItem implements Serializable {

    public abstract boolean checkValid();

    public abstract String getUserface();
}
