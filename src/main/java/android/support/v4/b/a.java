/*
 * Declares an empty public interface with no members.
 */
package android.support.v4.b;

public interface a {
}
