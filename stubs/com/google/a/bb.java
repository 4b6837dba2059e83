// Stand-in for a type of the bundled JSON library that the fragment interface z names.
package com.google.a;

class bb {
}
