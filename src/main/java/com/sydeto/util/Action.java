/*
 * Holds one shared action string naming the service; the field is not final.
 */
package com.sydeto.util;

public class Action {
    public static String SERVICE = "com.sydeto.SERVICE";
}
