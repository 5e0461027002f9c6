/*
 * Constant build metadata for a non-debuggable release build; isTestBuild just copies
 * isDebuggable, so it is false too.
 */
package com.oblevex.commons;

/***
 * Class containing build system related information
 *
 */
public final class BuildInfo {

    public static final String packageName = "com.oblevex.commons";
    public static final boolean isDebuggable = false;
    public static final String buildType = "release";
    public static final boolean isTestBuild = isDebuggable;
    public static final String flavor = "";
    public static final String versionName = "1.4.9";
    public static final int versionCode = 10400900;
}
