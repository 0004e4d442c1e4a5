package com.app.campus;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
