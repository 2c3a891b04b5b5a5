/*
 * Holds, in two public fields set by the constructor, an ExpandableGroupList with group expansion
 * state and an ItemStateListener.
 */
package app.expand.core;

import app.expand.listener.ItemStateListener;
import app.expand.model.ExpandableGroupList;

public class ExpandableConfig {
    public ExpandableGroupList groupState;

    public ItemStateListener listener;

    public ExpandableConfig(ExpandableGroupList group, ItemStateListener listener) {
        this.groupState = group;
        this.listener = listener;
    }
}
