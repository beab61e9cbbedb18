package com.selmeria.defaultreader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
