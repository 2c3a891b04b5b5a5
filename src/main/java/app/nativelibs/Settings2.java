/*
 * Declares an empty interface, so implementers provide no methods.
 */
package app.nativelibs;

public interface Settings2 {
}
