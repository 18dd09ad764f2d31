package com.calbenia.log;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
