package com.google.a.b;

import java.lang.reflect.Type;

/**
 * Adds nothing to b; it only passes the Type to b's constructor.
 */
final class a_2 extends b {
  public a_2(Type type) {
    super(type);
  }
}
