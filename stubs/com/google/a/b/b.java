// Stand-in for the bundled JSON library's type-holder base class that a_2 extends.
package com.google.a.b;

import java.lang.reflect.Type;

class b {
  final Type a;

  b(Type type) {
    this.a = type;
  }
}
