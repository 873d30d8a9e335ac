/*
 * Holds one task as Gson reads it. progress_rate is text such as "3/10", so a reader must split it
 * on "/" to get numbers. Identity rests on task_id alone.
 */
package com.quareto.sociax.t4.homie.model;

/**
 * An achievement task, filled by Gson from the keys task_id, name, desc, icon (URL),
 * progress_rate ("done/total") and feed_count (the user's posts for the task; 0 = not joined).
 */
public class HomieTaskBean {

    private int task_id;
    private String name;
    private String desc;
    private String icon;
    private String progress_rate;
    private int feed_count;

    public int getTask_id() {
        return task_id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getProgress_rate() {
        return progress_rate;
    }

    public int getFeed_count() {
        return feed_count;
    }

    /**
     * One task is equal to another with the same task id.
     */
    @Override
    public boolean equals(Object o) {
        // Copies with task_id 7 and progress "3/10" and "4/10" are equal, so contains and remove
        // treat them as one task.
        return o instanceof HomieTaskBean && ((HomieTaskBean) o).task_id == task_id;
    }

    @Override
    public int hashCode() {
        return task_id;
    }
}
