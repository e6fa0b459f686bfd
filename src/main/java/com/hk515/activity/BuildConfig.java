package com.hk515.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
