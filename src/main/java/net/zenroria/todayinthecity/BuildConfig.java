package net.zenroria.todayinthecity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
