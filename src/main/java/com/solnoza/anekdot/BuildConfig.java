package com.solnoza.anekdot;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
