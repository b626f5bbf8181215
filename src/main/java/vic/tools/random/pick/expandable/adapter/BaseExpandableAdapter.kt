/*
 * Flattens parent items into rows: one row per parent, then one per child of each expanded parent.
 * Item count, view type and binding are all read from that row list. It is rebuilt from the items'
 * isExpanded flags whenever expansion changes, always before the matching notify call. Subclasses
 * create and bind holders. The base class owns the parent-row click that toggles expansion and
 * picks between a full refresh and range inserts or removes.
 */
package vic.tools.random.pick.expandable.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over parent items whose children show under them. A tap on a parent row
 * shows or hides its children and then calls animateArrow. Rows are laid out by a
 * LinearLayoutManager in the given orientation unless the RecyclerView already has a layout manager.
 */
abstract class BaseExpandableAdapter<C, P : BaseExpandableAdapter.ParentItemBase<C>,
        PVH : BaseExpandableAdapter.ParentViewHolderBase, CVH : BaseExpandableAdapter.ChildViewHolderBase>(
        private val items: ArrayList<P>,
        private val orientation: Orientation
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The when in onAttachedToRecyclerView must cover every value, so adding one needs a branch
     * there too.
     */
    enum class Orientation { VERTICAL }

    abstract class ParentItemBase<C> {
        /**
         * buildRows reads this flag. Setting it from outside has no effect on the shown rows until
         * setExpandAll or a parent click rebuilds them.
         */
        var isExpanded: Boolean = false
        abstract fun getChildren(): List<C>
    }

    abstract class ParentViewHolderBase(val containerView: View) : RecyclerView.ViewHolder(containerView)

    abstract class ChildViewHolderBase(v: View) : RecyclerView.ViewHolder(v)

    // One entry per shown row: the parent index and the child index, -1 for the parent row itself.
    private val rows = ArrayList<Pair<Int, Int>>()
    /**
     * Read only in onAttachedToRecyclerView and in the click handler, so setExpandAnimation should
     * come before the adapter is attached for the durations to apply.
     */
    private var expandAnimation = false
    private var animationDuration = 0L

    init {
        // The rows property is declared above this block, so it already exists here. Parents
        // created expanded show their children from the first layout.
        buildRows()
    }

    abstract fun moveChild(parentPosition: Int, fromPosition: Int, toPosition: Int)
    abstract fun onMoveDone(position: Int)
    /**
     * position here is the child's index inside its parent, not an adapter position.
     */
    abstract fun onBindChildViewHolder(childViewHolder: CVH, expandedType: C, expandableType: P, position: Int)
    /**
     * position here is the parent's index in items, not its row.
     */
    abstract fun onBindParentViewHolder(parentViewHolder: PVH, expandableType: P, position: Int)
    abstract fun onCreateChildViewHolder(child: ViewGroup, viewType: Int): CVH
    abstract fun onCreateParentViewHolder(parent: ViewGroup, viewType: Int): PVH
    abstract fun animateArrow(expandableViewHolder: PVH, expandableType: P)

    fun setExpandAnimation(enabled: Boolean, duration: Long) {
        expandAnimation = enabled
        animationDuration = duration
    }

    fun setExpandAll(expanded: Boolean) {
        // Every row may move, so only a full refresh keeps RecyclerView in step.
        items.forEach { it.isExpanded = expanded }
        buildRows()
        notifyDataSetChanged()
    }

    /**
     * Takes a row position, as notifyItemChanged does, and ignores NO_POSITION.
     */
    fun notifyParentChanged(position: Int) {
        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
    }

    /**
     * For example, items A (expanded, two children) and B (collapsed) give (0,-1), (0,0), (0,1),
     * (1,-1).
     */
    private fun buildRows() {
        rows.clear()
        items.forEachIndexed { parentIndex, parent ->
            rows.add(Pair(parentIndex, -1))
            if (parent.isExpanded) parent.getChildren().indices.forEach { rows.add(Pair(parentIndex, it)) }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A layout manager the caller already set is kept.
        if (recyclerView.layoutManager == null) {
            val direction = when (orientation) {
                Orientation.VERTICAL -> RecyclerView.VERTICAL
            }
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, direction, false)
        }
        // If the RecyclerView has no item animator, the safe calls leave the durations unset.
        if (expandAnimation) {
            recyclerView.itemAnimator?.addDuration = animationDuration
            recyclerView.itemAnimator?.removeDuration = animationDuration
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position].second == -1) TYPE_PARENT else TYPE_CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_CHILD) return onCreateChildViewHolder(parent, viewType)
        val holder = onCreateParentViewHolder(parent, viewType)
        holder.itemView.setOnClickListener {
            // While layout changes are pending the holder can report NO_POSITION, and the tap is
            // dropped.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val parentItem = items[rows[position].first]
            // The child count is the same before and after the toggle. Example: a parent at row 3
            // with two children inserts or removes rows 4 and 5.
            val count = parentItem.getChildren().size
            parentItem.isExpanded = !parentItem.isExpanded
            // The rows must match the new state before notifying, or RecyclerView reads a stale
            // item count.
            buildRows()
            if (!expandAnimation) notifyDataSetChanged()
            else if (parentItem.isExpanded) notifyItemRangeInserted(position + 1, count)
            else notifyItemRangeRemoved(position + 1, count)
            // Runs after the toggle, so the item's isExpanded already holds the new state.
            animateArrow(holder, parentItem)
        }
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (parentIndex, childIndex) = rows[position]
        val parentItem = items[parentIndex]
        // The casts hold because onCreateViewHolder makes a parent holder for TYPE_PARENT and a
        // child holder otherwise.
        if (childIndex == -1) onBindParentViewHolder(holder as PVH, parentItem, parentIndex)
        else onBindChildViewHolder(holder as CVH, parentItem.getChildren()[childIndex], parentItem, childIndex)
    }

    companion object {
        private const val TYPE_PARENT = 0
        private const val TYPE_CHILD = 1
    }
}
