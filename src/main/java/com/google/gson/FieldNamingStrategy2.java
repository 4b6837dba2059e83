/*
 * Lets callers supply their own way of naming a field.
 */
package com.google.gson;

/**
 * Single-method contract that turns a FieldAttributes into a String.
 */
interface FieldNamingStrategy2 {
  String translateName(FieldAttributes f);
}
