/*
 * Empty class; its instances carry no state of their own.
 */
package app.common.tag;

public class Marker {
}
