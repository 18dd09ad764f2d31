package com.calbenia.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's envelope: a code ("0" for success), a message and the data.
 */
public class JsonGlobalResult<T> {
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;
}
