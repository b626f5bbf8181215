/*
 * Adapts a list of ParentItem groups, each holding ChildItem rows, to the generic vertical
 * expandable adapter base, inflating one row layout for groups and one for children. Group rows
 * show the name, a localized quantity word and the child count, plus an arrow whose angle follows
 * isExpanded. Drag moves come in through moveChild, which swaps two children inside one group's
 * list, and end through onMoveDone, and both are forwarded to onMoveListener. The animateArrow
 * override rotates the arrow over 200 ms and then rebinds that group row. It also reports the
 * click to onParentClickListener.
 */
package vic.tools.random.pick.expandable.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import vic.tools.random.pick.R
import vic.tools.random.pick.expandable.adapter.item.ChildItem
import vic.tools.random.pick.expandable.adapter.item.ParentItem
import vic.tools.random.pick.util.DimensionUtils
import java.util.Collections

/**
 * parentItems is the same list handed to the base, so swaps made in moveChild change the data the
 * base reads.
 */
class ExpandableAdapter(private val parentItems: ArrayList<ParentItem>) :
        BaseExpandableAdapter<ChildItem, ParentItem, ExpandableAdapter.ParentViewHolder, ExpandableAdapter.ChildViewHolder>(parentItems, BaseExpandableAdapter.Orientation.VERTICAL) {
    /**
     * Both listeners are optional, and each call is skipped while its listener is null.
     */
    var onParentClickListener: OnParentClickListener? = null
    var onMoveListener: OnMoveListener? = null

    interface OnParentClickListener {
        fun onParentClick(view: View, parentItem: ParentItem, position: Int)
    }

    interface OnMoveListener {
        fun onMoveDone(position:Int)
        fun onChildMoved(parentPosition: Int, fromPosition:Int, toPosition:Int)
    }

    /**
     * Shared by the expand animation set in init and by the arrow rotation, so both run for 200
     * ms.
     */
    private val animationDuration = 200L
    /**
     * A collapsed group's arrow sits at 0 degrees and an expanded group's arrow is turned half a
     * circle.
     */
    private var arrowCollapsedRotation = 0.0f
    private val arrowExpandedRotation = 180.0f
    init {
        setExpandAnimation(true,animationDuration)
    }

    override fun moveChild(parentPosition:Int, fromPosition: Int, toPosition: Int) {
        // swap exchanges the two entries rather than shifting the ones between them, so a move
        // from 0 to 3 in [a,b,c,d] gives [d,b,c,a]. An index outside the child list throws
        // IndexOutOfBoundsException.
        Collections.swap(parentItems[parentPosition].childList,fromPosition, toPosition)
        // The listener is called after the swap, so it sees the list already changed.
        onMoveListener?.onChildMoved(parentPosition, fromPosition, toPosition)
        Log.d("moveItem","position $parentPosition")
    }

    override fun onMoveDone(position:Int) {
        onMoveListener?.onMoveDone(position)
        Log.d("moveItem","Done $position")
    }

    override fun onBindChildViewHolder(childViewHolder: ChildViewHolder, expandedType: ChildItem, expandableType: ParentItem, position: Int) {
        // Only the child's name is shown, and the group item is not used here.
        childViewHolder.itemView.findViewById<TextView>(R.id.tvC).text = expandedType.name

    }

    override fun onBindParentViewHolder(parentViewHolder: ParentViewHolder, expandableType: ParentItem, position: Int) {
        val textView = parentViewHolder.itemView.findViewById<TextView>(R.id.tvP)
        val imageView = parentViewHolder.itemView.findViewById<ImageView>(R.id.arrow)
        val extendView = parentViewHolder.itemView.findViewById<View>(R.id.tv_extend_view)
        val strItemsQuantity = parentViewHolder.itemView.context.getString(R.string.list_data_item_quantity)
        // A group named "Fruits" with 3 children reads as "Fruits , " followed by the quantity
        // string, a space and "3". The count is taken from parentItems at this position.
        textView.text = expandableType.name + " , " + strItemsQuantity + " " + parentItems[position].childList.size

        // Setting the angle on every bind keeps a recycled holder from showing the arrow angle of
        // a group it showed earlier.
        if(expandableType.isExpanded) imageView.rotation = arrowExpandedRotation
        else imageView.rotation = arrowCollapsedRotation

        // Fresh zero-margin params on every bind make sure a recycled row that was once the last
        // group does not keep its 86 dp bottom margin.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(DimensionUtils.dpToPx(parentViewHolder.itemView.context, 0f),
                DimensionUtils.dpToPx(parentViewHolder.itemView.context, 0f),
                DimensionUtils.dpToPx(parentViewHolder.itemView.context, 0f),
                DimensionUtils.dpToPx(parentViewHolder.itemView.context, 0f)
                )

        // The last group gets extra space at the bottom
        if(position == parentItems.size -1)
            layoutParams.setMargins(
                    DimensionUtils.dpToPx(parentViewHolder.itemView.context, 0f),
                    DimensionUtils.dpToPx(parentViewHolder.itemView.context, 0f),
                    DimensionUtils.dpToPx(parentViewHolder.itemView.context, 0f),
                    DimensionUtils.dpToPx(parentViewHolder.itemView.context, 86f))
        // The margin goes on the extend view only, not on the whole group row.
        extendView.layoutParams = layoutParams
    }

    override fun onCreateChildViewHolder(child: ViewGroup, viewType: Int): ChildViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, and the parent only
        // supplies layout params.
        val view = LayoutInflater.from(child.context)
                .inflate(R.layout.custom_list_group_child_row, child, false)
        return ChildViewHolder(view)
    }

    override fun onCreateParentViewHolder(parent: ViewGroup, viewType: Int): ParentViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_list_group_parent_row, parent, false)
        return ParentViewHolder(view)
    }

    override fun animateArrow(expandableViewHolder: ParentViewHolder, expandableType: ParentItem) {
        val arrow = expandableViewHolder.itemView.findViewById<ImageView>(R.id.arrow)
        val finalRotation = if(expandableType.isExpanded) arrowExpandedRotation else arrowCollapsedRotation
        val startRotation = if(expandableType.isExpanded) arrowExpandedRotation else arrowCollapsedRotation

        // The arrow animates toward the angle that matches the group's current isExpanded.
        arrow.animate()
                .setDuration(animationDuration)
                .rotation(finalRotation)
                .setListener(object : AnimatorListenerAdapter() {
                    // When the animation ends, the angle is set again and the group row is rebound
                    // at the holder's adapterPosition. That position is -1 if the row has left the
                    // adapter in the meantime.
                    override fun onAnimationEnd(animation: Animator?) {
                        arrow.rotation = startRotation
                        notifyParentChanged(expandableViewHolder.adapterPosition)
                    }
                })
        // The click is reported right away and does not wait for the animation to finish.
        onParentClickListener?.onParentClick(expandableViewHolder.containerView, expandableType, expandableViewHolder.adapterPosition)
    }

    class ParentViewHolder(v: View) : BaseExpandableAdapter.ParentViewHolderBase(v)
    class ChildViewHolder(v: View) : BaseExpandableAdapter.ChildViewHolderBase(v)
}
