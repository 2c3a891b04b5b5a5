/*
 * Maps flat row positions of an expandable list to group or child positions, using one expanded
 * flag per group. A collapsed group counts as one row, and an expanded one counts as its a() value
 * plus one.
 */
package app.expand.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * 代表一个item的状态
 */

public class ExpandableGroupList {

    //代表当前item的展开状态
    public boolean[] expandedState;

    //代表生成的groups
    public List<? extends ExpandableGroup> groups;

    public ExpandableGroupList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        expandedState = new boolean[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            expandedState[i] = false;
        }
    }

    /**
     * @param flatPos 当前点击的位置
     * @return 返回新的被点击的一个位置 layoutPosition 是实际点击的位置
     */
    public ExpandableListPosition getExpandablePosition(int flatPos) {
        // Example: group 0 is expanded with a() of 2 (3 rows) and group 1 is collapsed. flatPos 2
        // gives CHILD, group 0, child 1, while flatPos 3 subtracts 3 and gives GROUP 1 with child
        // -1.
        int RemainingPos = flatPos;//剩余点击
        for (int i = 0; i < groups.size(); i++) {
            //获取当前展现的结果
            int count = getItemCount(i);

            //点击的是组本身
            if (RemainingPos == 0) {
                ExpandableListPosition obtain = ExpandableListPosition.obtain(ExpandableListPosition.GROUP, i, -1, flatPos);
                return obtain;
            } else if (RemainingPos < count) {
                //组内,提取出组内item的id
                return ExpandableListPosition.obtain(ExpandableListPosition.CHILD, i, RemainingPos - 1, flatPos);
            } else {
                //组外，减去组内的item
                RemainingPos -= count;

            }
        }
        // Reached when flatPos is at or past the total row count, or when there are no groups.
        throw new RuntimeException("Unknown state");
    }


    /**
     * 返回当前内容的长度,group item 的长度
     */
    public final int getItemCount(int pos) {
        if (expandedState[pos]) {
            return groups.get(pos).a() + 1;
        } else {
            return 1;
        }
    }
}
