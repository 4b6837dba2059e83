package com.google.a;

/**
 * Single-method contract that turns a bb into a String.
 */
interface z {
  String a(bb o);
}
