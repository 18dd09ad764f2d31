package com.calbenia.http;

public final class R {

    public R() {
    }
}
