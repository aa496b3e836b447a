/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package ru.eltalia.personlocation;

public final class Manifest {


  public static final class permission {
      public static final String C2D_MESSAGE = "ru.eltalia.personlocation.permission.C2D_MESSAGE";
  }



}
