package com.example.podorozhnikbalance;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
