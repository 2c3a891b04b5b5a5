/*
 * Describes one resolved list position as group, child, flat index and row type. obtain hands out
 * instances from a small shared pool, or creates new ones, and equals and hashCode cover all four
 * fields.
 */
package app.expand.model;

import java.util.ArrayList;

public class ExpandableListPosition {
    //类型：组item
    public static final int GROUP = 2;
    //类型：组内item
    public static final int CHILD = 1;

    //复用池
    private static final int MAX_POOL_SIZE = 5;
    public static ArrayList<ExpandableListPosition> pool =
            new ArrayList<ExpandableListPosition>(MAX_POOL_SIZE);

    //被组或者子元素点击的位置
    public int groupPos;
    /**
     * childPos is -1 when the position is a group row.
     */
    public int childPos;
    //新的下标位置
    public int flatPos;
    //点击的是组还是子元素
    public int type;

    public static ExpandableListPosition obtain(int type, int group, int child, int flatPos) {
        ExpandableListPosition elp = getRecycledOrCreate();
        elp.type = type;
        elp.groupPos = group;
        elp.childPos = child;
        elp.flatPos = flatPos;
        return elp;
    }

    /**
     * Locks the pool so concurrent callers never take the same instance. The first pooled entry is
     * removed and its fields zeroed, and type 0 matches neither GROUP nor CHILD.
     */
    private static ExpandableListPosition getRecycledOrCreate() {
        synchronized (pool) {
            ExpandableListPosition elp;
            if (pool.size() > 0) {
                elp = pool.remove(0);
            } else {
                return new ExpandableListPosition();
            }
            elp.groupPos = 0;
            elp.childPos = 0;
            elp.flatPos = 0;
            elp.type = 0;
            return elp;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance is never equal to this one.
        if (o == null || ExpandableListPosition.class != o.getClass())
            return false;


        ExpandableListPosition that = (ExpandableListPosition) o;


        if (groupPos != that.groupPos) return false;

        if (childPos != that.childPos) return false;
        if (flatPos != that.flatPos) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Example: groupPos 1, childPos -1, flatPos 3 and type 2 give 1, then 30, then 933, then
        // 28925.
        int result = groupPos;
        result = 31 * result + childPos;
        result = 31 * result + flatPos;
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{" +
                "groupPos=" + groupPos +
                ", childPos=" + childPos +
                ", flatListPos=" + flatPos +
                ", type=" + type +
                '}';
    }
}
