/*
 * An interface with no methods, held as a listener by ExpandableConfig.
 */
package app.expand.listener;

public interface ItemStateListener {

}
