/*
 * Holds one permission name constant inside a nested permission class.
 */
package com.ex.app;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.dorvitro.app.permission.MIPUSH_RECEIVE";
  }
}
