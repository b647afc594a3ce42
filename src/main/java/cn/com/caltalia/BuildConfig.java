package cn.com.caltalia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
