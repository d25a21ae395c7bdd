/*
 * Holds the app's custom permission name as a constant string.
 */
package br.com.mibevel.store;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.mibevel.eletrum.permission.C2D_MESSAGE";
  }
}
