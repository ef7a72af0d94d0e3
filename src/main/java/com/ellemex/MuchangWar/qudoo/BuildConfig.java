package com.ellemex.MuchangWar.qudoo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
