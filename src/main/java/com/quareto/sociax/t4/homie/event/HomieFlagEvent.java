/*
 * Carries one boolean flag, fixed at construction and read through getFlag.
 */
package com.quareto.sociax.t4.homie.event;

public class HomieFlagEvent {
    private boolean flag;

    public HomieFlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
