package app.expand.listener;

//点击事件的交互接口
public interface ExpandableItemListener {

}
