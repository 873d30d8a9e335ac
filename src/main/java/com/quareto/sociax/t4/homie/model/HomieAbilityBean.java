/*
 * Plain holder that pairs an ability name with an integer progress value; one constructor leaves
 * both unset and the other fills both, and setters can change either later.
 */
package com.quareto.sociax.t4.homie.model;

public class HomieAbilityBean {

    private String abilityName;
    private int progress;

    public HomieAbilityBean() {

    }

    public HomieAbilityBean(String abilityName, int progress) {
        this.abilityName = abilityName;
        this.progress = progress;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
