/*
 * String result codes for connect and recommend requests. Success is "0" in both groups, and
 * connect failures are readable reasons.
 */
package com.sydeto.state;

public class ErrorCode {

    public static final String CONNECT_SUCCESS = "0";
    /**
     * This value ends with a space, so equality checks must include it.
     */
    public static final String CONNECT_RESULT_NULL = "result null ";
    public static final String CONNECT_DATA_NULL = "data null";
    public static final String CONNECT_RESPONSE_NETWORK_FAIL = "network fail";
    public static final String CONNECT_RESPONSE_FAIL = "response not success";

    public static final String RECOMMEND_SUCCESS = "0";
    public static final String RECOMMEND_FAIL = "1";
}
