package com.tallavia.suncoach;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
