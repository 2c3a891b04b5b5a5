/*
 * Declares an empty interface; NativeDirLoader casts its instance to NativeStorage before use.
 */
package app.nativelibs;

public interface StorageProvider {
}
