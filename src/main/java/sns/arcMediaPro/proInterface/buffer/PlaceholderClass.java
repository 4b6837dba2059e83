/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package sns.arcMediaPro.proInterface.buffer;

public final class PlaceholderClass {
}
