package com.sydeto.model;

/**
 * The user that VpnConnectServer answers with; the app reads none of its fields yet.
 */
public class VpnUser {
}
