/*
 * Shows each stored list as a card with its name, item count and last update time, and sends taps
 * on the card or its hover buttons to one listener. onCreateViewHolder inflates the card. The
 * ViewHolder init then attaches its own hover panel to the card's BlurLayout, with edit, delete
 * and copy buttons and their slide animations. onBindViewHolder fills the text from dataList and
 * gives the first and last cards their own margins. A tap reaches the caller only after
 * setOnItemClickListener has been called.
 */
package vic.tools.random.pick.contain.ui.fragment.aboutList.listData.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.DateFormat
import java.util.Date
import java.util.Locale

import vic.tools.random.pick.R
import vic.tools.random.pick.ui.view.animation.BaseAnimator
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.slide.SlideFadeIn
import vic.tools.random.pick.animation.slide.SlideFadeOut
import vic.tools.random.pick.util.DimensionUtils.DimensionConverter
import vic.tools.random.pick.contain.custom.BlurLayout

/**
 * dataList holds the caller's ArrayList reference itself, so the caller's later edits appear only
 * after a notify call on this adapter.
 */
class ListDataAdapter(private val context: Context, data: ArrayList<ListDataForListDataItem>): RecyclerView.Adapter<ListDataAdapter.ViewHolder>(){
    private val dataList = data
    private val inflater = LayoutInflater.from(context)
    private var clickListener : OnItemClickListener? = null
    /**
     * Formats timestamps with short date and short time styles, in the default locale read when
     * the adapter is built.
     */
    private var dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT, Locale.getDefault())

    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView),View.OnClickListener {
        private val titleText: TextView = itemView.findViewById(R.id.list_data_add_txt_title)
        private val containText: TextView = itemView.findViewById(R.id.list_data_add_txt_contain)
        private val updateTimeText: TextView = itemView.findViewById(R.id.list_data_add_txt_update_time)
        private val blurLayout: BlurLayout = itemView.findViewById(R.id.list_data_add_lay_out_blur_layout)

        fun getBlurLayout() :BlurLayout{
            return blurLayout
        }
        fun getContainText() :TextView{
            return containText
        }
        fun getTitleText() :TextView{
            return titleText
        }
        fun getUpdateTimeText() : TextView{
            return updateTimeText
        }

        // The card and all three hover buttons share this handler. The listener gets the clicked
        // view, so it can tell them apart by view id. With no listener set, a tap does nothing and
        // the hover stays shown.
        override fun onClick(v: View) {
            if (clickListener != null){
                // hideHover runs after the listener, so the hover closes once the action has been
                // handed off.
                clickListener!!.onItemClick(v,adapterPosition)
                blurLayout.hideHover()
            }
        }

        init {
            // Inflated with no parent, so each holder owns a separate hover panel, which
            // setHoverView attaches to the card below.
            val hover = LayoutInflater.from(context).inflate(R.layout.custom_list_data_list_title_item_hover,null)
            val btnEdit = hover.findViewById<View>(R.id.list_data_lay_btn_edit)
            val btnDelete = hover.findViewById<View>(R.id.list_data_lay_btn_delete)
            val btnCopy = hover.findViewById<View>(R.id.list_data_lay_btn_copy)

            blurLayout.setOnClickListener(this@ViewHolder)
            btnDelete.setOnClickListener(this@ViewHolder)
            btnEdit.setOnClickListener(this@ViewHolder)
            btnCopy.setOnClickListener(this@ViewHolder)
            blurLayout.setHoverView(hover)

//            delete按钮动画
            val slideDeleteIn = SlideFadeIn()
            // Each button gets its own entry animator, sliding in with direction Right over 350
            // ms.
            slideDeleteIn.setDirection(BaseAnimator.Direction.Right,5)
            val animIn = ImageLoader.with(slideDeleteIn)
            animIn.duration(350)
            blurLayout.addChildInAnimator(btnDelete,animIn)

            //            edit按钮动画
            val slideEditIn = SlideFadeIn()
            slideEditIn.setDirection(BaseAnimator.Direction.Right,5)
            val animIn2 = ImageLoader.with(slideEditIn)
            animIn2.duration(350)
            blurLayout.addChildInAnimator(btnEdit,animIn2)

            val slideCopyIn = SlideFadeIn()
            slideCopyIn.setDirection(BaseAnimator.Direction.Right,5)
            val animIn3 = ImageLoader.with(slideCopyIn)
            animIn3.duration(350)
            blurLayout.addChildInAnimator(btnCopy,animIn3)

            // Exit animators mirror the entry ones with direction Left, also 350 ms per button.
            val slideDeleteOut = SlideFadeOut()
            slideDeleteOut.setDirection(BaseAnimator.Direction.Left,5)
            val animOut = ImageLoader.with(slideDeleteOut)
            animOut.duration(350)
            blurLayout.addChildOutAnimator(btnDelete,animOut)

            val slideEditOut = SlideFadeOut()
            slideEditOut.setDirection(BaseAnimator.Direction.Left,5)
            val animOut2 = ImageLoader.with(slideEditOut)
            animOut2.duration(350)
            blurLayout.addChildOutAnimator(btnEdit,animOut2)

            val slideCopyOut = SlideFadeOut()
            slideCopyOut.setDirection(BaseAnimator.Direction.Left,5)
            val animout3 = ImageLoader.with(slideCopyOut)
            animout3.duration(350)
            blurLayout.addChildOutAnimator(btnCopy,animout3)

            // The blur runs for 400 ms, a little longer than the 350 ms button slides.
            blurLayout.setBlurDuration(400)
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val itemView = inflater.inflate(R.layout.custom_list_data_list_title_item, viewGroup, false)
        return ViewHolder(itemView)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.clickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.getTitleText().text = dataList[position].keyName
        // Each label is a string resource, then a space, then the raw value. For example,
        // containCount "12" shows as the quantity label, a space and 12.
        viewHolder.getContainText().text = context.getString(R.string.list_data_item_quantity)+" "+dataList[position].containCount
        // updateTime is read as epoch milliseconds through Date(long).
        viewHolder.getUpdateTimeText().text = context.getString(R.string.list_data_item_last_update_time)+" "+dateFormat.format(Date(dataList[position].updateTime))
        // 首项与末项单独设置外边距
        when (position) {
            // when takes the first match, so with a single item, position 0 gets the first-card
            // margins and the last-card branch never runs. Middle positions keep the layout params
            // from the inflated layout.
            0 -> {
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                // First card: 16 dp on every side.
                layoutParams.setMargins(DimensionConverter.dpToPx(context,16f), DimensionConverter.dpToPx(context,16f), DimensionConverter.dpToPx(context,16f), DimensionConverter.dpToPx(context,16f))
                viewHolder.getBlurLayout().layoutParams = layoutParams
            }
            dataList.size -1 -> {
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                // Last card: no top margin, 16 dp on each side and 86 dp at the bottom, leaving
                // space under the final card.
                layoutParams.setMargins(DimensionConverter.dpToPx(context,16f), 0, DimensionConverter.dpToPx(context,16f), DimensionConverter.dpToPx(context,86f))
                viewHolder.getBlurLayout().layoutParams = layoutParams
            }
        }
    }

    /**
     * Ids equal positions, so an item's id changes when rows before it are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position is its own view type, so RecyclerView never reuses a holder at a different
     * position. The margins set for the first and last cards therefore stay on those holders, but
     * rows cannot share recycled views.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
