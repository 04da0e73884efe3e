/*
 * Empty class with a no-argument constructor and no state.
 */
package com.taptap.tapsdk.bindings.java;

public class Placeholder {

  public Placeholder() {
  }

}
