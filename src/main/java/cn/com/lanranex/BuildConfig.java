package cn.com.lanranex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
