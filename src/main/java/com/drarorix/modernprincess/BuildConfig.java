package com.drarorix.modernprincess;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
