package com.google.gson;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Escapes a String that can be embedded in a JSON string.
 */
final class Escaper {
 
  // hex digits used for \\u escapes
  private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5',
      '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  // characters that are always escaped
  private static final Set JS_ESCAPE_CHARS;
  static {
    // The raw set holds autoboxed Character values, so a lookup must pass a char, which boxes to
    // Character; an int code point would box to Integer and never match.
    Set s = new HashSet();
    s.add('"');
    s.add('\\');
    // Wrapped unmodifiable because this static set is shared by every instance.
    JS_ESCAPE_CHARS = Collections.unmodifiableSet(s);
  }

  // characters that are additionally escaped in HTML-safe mode
  private static final Set HTML_ESCAPE_CHARS;
  static {
    Set s = new HashSet();
    s.add('<');
    s.add('>');
    s.add('&');
    s.add('=');
    s.add('\'');
    HTML_ESCAPE_CHARS = Collections.unmodifiableSet(s);
  }

  // true to also escape HTML-unsafe characters
  private final boolean escapeHtmlCharacters;

  Escaper(boolean htmlSafe) {
    this.escapeHtmlCharacters = htmlSafe;
  }

  private static void appendHexJavaScriptRepresentation(int codePoint, Appendable out)
      throws IOException {
    while (Character.isSupplementaryCodePoint(codePoint)) {
      char[] chars = Character.toChars(codePoint);
      appendHexJavaScriptRepresentation(chars[0], out);
      codePoint = chars[1];
    }

    out.append("\\u").append(HEX_CHARS[(codePoint >>> 12) & 0xf])
        .append(HEX_CHARS[(codePoint >>> 8) & 0xf])
        .append(HEX_CHARS[(codePoint >>> 4) & 0xf])
        .append(HEX_CHARS[codePoint & 0xf]);
  }

  /**
   * Runs that need no escape are copied in one append each; beginSegment is the start of the run
   * not yet copied.
   */
  private void escapeJsonString(CharSequence input, StringBuffer output)
      throws IOException {
    int length = input.length();
    int beginSegment = 0;

    for (int offset = 0; offset < length;) {
      // A valid surrogate pair is read as one code point with charCount 2. A lone surrogate comes
      // back as itself with charCount 1, matches nothing below and is copied unchanged.
      int codePoint = Character.codePointAt(input, offset);
      int charCount = Character.charCount(codePoint);
      // These code points are escaped in both modes: below 0x20, 0x7f to 0x9f, and U+2028 to
      // U+2029.
      boolean isControlCharacter = codePoint < 0x20
          || (codePoint >= 0x2028 && codePoint <= 0x2029)
          || (codePoint >= 0x007f && codePoint <= 0x009f);

      if (!isControlCharacter) {
        boolean escaped;
        // The sets hold only chars, so supplementary code points never match them and are copied
        // unchanged.
        if (Character.isSupplementaryCodePoint(codePoint)) {
          escaped = false;
        } else {
          char ch = (char) codePoint;
          escaped = JS_ESCAPE_CHARS.contains(ch)
              || (escapeHtmlCharacters && HTML_ESCAPE_CHARS.contains(ch));
        }

        if (!escaped) {
          offset += charCount;
          continue;
        }
      }

      // The pending run must be copied before the escape, or the output order would be wrong.
      output.append(input, beginSegment, offset);
      beginSegment = offset + charCount;

      switch (codePoint) {
        case 0x08:
          output.append("\\b");
          break;

        case 0x09:
          output.append("\\t");
          break;

        case 0x0A:
          output.append("\\n");
          break;

        case 0x0C:
          output.append("\\f");
          break;

        case 0x0D:
          output.append("\\r");
          break;

        case '"':
          output.append("\\\"");
          break;

        case '\\':
          output.append("\\\\");
          break;

        case '/':
          output.append("\\/");
          break;

        default:
          appendHexJavaScriptRepresentation(codePoint, output);
      }

      // Resumes after the escaped code point; a charCount of 2 skips both surrogates.
      offset = beginSegment;
    }

    // Copies the tail; if nothing was escaped, this copies the whole input.
    output.append(input, beginSegment, length);
  }

  public final String escapeJsonString(CharSequence input) {
    // The 20 extra chars leave room for a few escapes; the buffer grows if more are needed.
    StringBuffer output = new StringBuffer(20 + input.length());
    try {
      escapeJsonString(input, output);
    } catch (IOException e) {
      // StringBuffer appends do not throw IOException; wrapping keeps this method free of checked
      // exceptions.
      throw new RuntimeException(e);
    }
    return output.toString();
  }
}
