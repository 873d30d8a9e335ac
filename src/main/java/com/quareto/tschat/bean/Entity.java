package com.quareto.tschat.bean;

import java.io.Serializable;

/**
 * Base of the chat library's beans, the items its user lists hold.
 */
public abstract class Entity implements Serializable {
}
