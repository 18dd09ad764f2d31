/*
 * Shared string keys for intent actions, plus the extra and value that tag where an intent came
 * from.
 */
package com.sydeto.state;

public class ActionConstants {
    public static final String OPEN_HOME_ACTIVITY = ".action.open_home_activity";
    public static final String STATE_DISCONNECTED_FOR_POINT_NOT_ENOUGH = ".state_disconnected_for_point_not_enough";

    public static final String INTENT_SOURCE = "source";
    public static final String INTENT_SOURCE_NOTIFICATION = "notification";

}
