package com.pelnedor.sh.xcdownjoy2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
