/*
 * Holds one global boolean switch, parsed from "true" when the class loads.
 */
package com.brirono.app;

public final class Constants {
  public static final boolean ENABLED = Boolean.parseBoolean("true");
}
