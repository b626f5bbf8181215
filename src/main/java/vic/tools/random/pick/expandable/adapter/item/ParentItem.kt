/*
 * Models a named group whose mutable child list is what the expandable adapter base gets as its
 * children.
 */
package vic.tools.random.pick.expandable.adapter.item

import vic.tools.random.pick.expandable.adapter.BaseExpandableAdapter

data class ParentItem(val name: String, var childList: ArrayList<ChildItem>) : BaseExpandableAdapter.ParentItemBase<ChildItem>() {
    override fun getChildren(): List<ChildItem> {
        return childList
    }
}
