/*
 * Pairs a short key with any object value; it has no behavior.
 */
package unnamed;

final class ShortObjectPair {
    short key;
    Object value;
}
