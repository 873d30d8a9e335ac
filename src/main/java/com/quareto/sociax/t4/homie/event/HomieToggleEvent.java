/*
 * Carries one boolean fixed at construction. It is readable through the public field or
 * getEnabled.
 */
package com.quareto.sociax.t4.homie.event;

public class HomieToggleEvent {
    public boolean enabled;

    public HomieToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
