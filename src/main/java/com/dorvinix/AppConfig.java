/*
 * Compile-time build constants: version name and code, application id, build type, an empty
 * flavor, and a debug flag parsed from text.
 */
package com.dorvinix;

public final class AppConfig {
  public static final String VERSION_NAME = "1.0";
  public static final String APPLICATION_ID = "com.dorvinix";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String FLAVOR = "";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
