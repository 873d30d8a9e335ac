/*
 * Holds two lists of ModelTopic, commends and lists, with getters and setters; both stay null
 * until set, since neither field has an initial value.
 */
package com.quareto.sociax.t4.homie.model;

import com.quareto.sociax.t4.model.ModelTopic;

import java.util.List;

public class HomieModelBean {
  private List<ModelTopic> commends;

  private List<ModelTopic> lists;

  public List<ModelTopic> getCommends() {
    return commends;
  }

  public void setCommends(List<ModelTopic> commends) {
    this.commends = commends;
  }

  public List<ModelTopic> getLists() {
    return lists;
  }

  public void setLists(List<ModelTopic> lists) {
    this.lists = lists;
  }
}
