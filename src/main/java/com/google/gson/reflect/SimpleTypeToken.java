/*
 * Lets code in this package build a TypeToken from a Type value.
 */
package com.google.gson.reflect;

import java.lang.reflect.Type;

/**
 * Adds nothing to TypeToken; it only passes the Type to TypeToken's constructor.
 */
final class SimpleTypeToken extends TypeToken {
  public SimpleTypeToken(Type type) {
    super(type);
  }
}
