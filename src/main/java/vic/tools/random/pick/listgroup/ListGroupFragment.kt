/*
 * Splits the items of a stored list into random groups and shows them as an expandable list. The
 * view model delivers the selected list, whose JSON item array is cached in listContain. Pressing
 * play shuffles it and builds groups either evenly, spreading the remainder over the first groups,
 * or in fixed-size groups with any leftover shown as an extra group in red. Each build fills two
 * things: a hidden layout of inflated group views, which sharing reads back as text, and the
 * groups list handed to the expandable adapter. Group count and the fully-allocated choice live in
 * preferences and are copied into fields by syncGroupCountUi, which the builds call whenever they
 * adjust the count.
 */
package vic.tools.random.pick.listgroup

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.google.android.material.color.MaterialColors

import kotlinx.android.synthetic.main.fragment_list_group.*

import java.util.Locale

import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel

import vic.tools.random.pick.R
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.base.items.ItemViewModel
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.expandable.adapter.ExpandableAdapter
import vic.tools.random.pick.expandable.adapter.item.ChildItem
import vic.tools.random.pick.expandable.adapter.item.ParentItem
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.rotate.RippleEffect
import vic.tools.random.pick.util.DimensionUtils
import vic.tools.random.pick.util.SingleClickListener

class ListGroupFragment : BaseAdFragment() {
    /**
     * Number of groups to build, copied from preferences by syncGroupCountUi. Both builds divide
     * by it, so it must be at least one when a build starts.
     */
    private var groupCount = 0
    /**
     * When true, play runs buildGroupsEven, otherwise buildGroupsUneven. It is also mirrored from
     * preferences.
     */
    private var fullyAllocated = false
    /**
     * Items of the selected list, replaced from the list's JSON text each time the view model
     * emits.
     */
    private var listContain = JSONArray()
    /**
     * Group model for the adapter. Each build clears and refills it, and the same instance is
     * passed to a new ExpandableAdapter.
     */
    private val groups = ArrayList<ParentItem>()
    private lateinit var adapter: ExpandableAdapter
    /**
     * Currently selected list, null until the view model emits one. Its keyName is used for the
     * title, the share text and the preselection in the list dialog.
     */
    private var listData: ListData? = null
    /**
     * Host activity, set in onAttach; used to count plays and to open the list manager.
     */
    private lateinit var mMainCallback: PurchaseView

    private lateinit var mView: View

    /**
     * Views from the synthetic layout import, resolved on first access and then cached. They must
     * not be touched before onCreateView has returned the layout.
     */
    private val backButtonLayout by lazy { list_group_lay_btn_back }
    private val editListLayout by lazy { list_group_lay_btn_edit_list }
    private val noDataLayout by lazy { list_group_lay_no_data_show }
    private val defaultCheckLayout by lazy { list_group_lay_btn_default_check }
    private val groupCountLayout by lazy { list_group_lay_btn_group_count }
    private val fullyAllocatedLayout by lazy { list_group_lay_btn_fully_allocated_area }
    private val autoAddItemLayout by lazy { list_group_lay_auto_add_item_area }

    private val listNameText by lazy { list_group_txt_list_name }
    private val listQuantityText by lazy { list_group_txt_list_quantity }
    private val groupCountText by lazy { list_group_txt_group_count_value }

    private val playButton by lazy { list_group_fab_btn_play }
    private val shareButton by lazy { list_group_fab_btn_share }
    private val fullyAllocatedCheckBox by lazy { list_group_checkbox__fully_allocated }
    private val recyclerView by lazy { list_group_recycle_view }
    private val adView by lazy { list_group_adView }

    /**
     * Supplied by Koin. selectItem feeds the selected-list observer and loadTitles feeds the
     * titles observer.
     */
    private val viewModel: ItemViewModel by viewModel()

//  Click Listener
    private val clickListener: SingleClickListener = object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            when (view.id){
                R.id.list_group_fab_btn_play -> {
                    // The play is counted before the groups are rebuilt.
                    mMainCallback.countDailyPlay()
                    refreshGroups()
                }
                R.id.list_group_fab_btn_share -> {
                    shareGroupsList(autoAddItemLayout)
                }
                R.id.list_group_lay_btn_back -> {
                    // Pops every back stack entry up to and including the one with this tag.
                    parentFragmentManager.popBackStack("FRG_GROUP_LIST_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
                R.id.list_group_lay_btn_default_check -> {
                    // Only requests the titles; the selection dialog opens when observeTitles
                    // emits them.
                    viewModel.loadTitles()
                }
                R.id.list_group_lay_btn_edit_list -> {
                    mMainCallback.openListManager()
                }
                R.id.list_group_lay_btn_fully_allocated_area -> {
                    // Flips the stored choice based on the cached field. syncGroupCountUi then
                    // reloads both fields, so the next play uses the other build.
                    preferences.listGroupFullyAllocated = !fullyAllocated
                    syncGroupCountUi()
                }
                R.id.list_group_lay_btn_group_count -> {
                    showGroupCountDialog()
                }
            }
        }
    }

    companion object Factory {
        /**
         * Stores the flag in the arguments under GROUP_LIST_PAGE_OBJ_KEY and returns a new
         * fragment on each call.
         */
        fun newInstance(groupListObj: Boolean): ListGroupFragment {
            val fragment = ListGroupFragment()
            fragment.arguments = bundleOf("GROUP_LIST_PAGE_OBJ_KEY" to groupListObj)
            return fragment
        }
    }

    /**
     * Shuffles all items and splits them into groupCount groups of equal base size, handing any
     * remainder out one per group from the first. Example with 7 items and 3 groups: base size 2,
     * remainder 1. The loop fills groups 1 to 3 with items 0 to 5, then item 6 is added to group
     * 1, giving sizes 3, 2, 2.
     */
    private fun buildGroupsEven(){
        autoAddItemLayout.removeAllViews()
        groups.clear()
//      READ DATA LIST
        val stringData = listContain.toString()
        // Parsing the string gives a separate JSONArray, so listContain is not handed to
        // shuffleArray itself.
        val myJsonArray = JSONArray(stringData)

        val randomData = keyboardHelper.shuffleArray(myJsonArray)
        // The sizes below are taken from this returned list, not from listContain.
        val resultArrayList = pickRandomItems(randomData, listContain.length(), false)

//      CHECK GROUP COUNT
        if (groupCount > resultArrayList.size){
            preferences.listGroupCountValue = resultArrayList.size
            syncGroupCountUi()
        }

//      BUILD GROUP LIST
        var index = 0
        // itemCounts is each group's size before the remainder; itemRest, always below groupCount,
        // is the number of items left over.
        var itemCounts = resultArrayList.size / groupCount
        val itemRest = resultArrayList.size % groupCount
        // Keeps the group size at least one.
        if (itemCounts <= 1) {
            itemCounts = 1
        }

        // View for the group being filled. It is added to autoAddItemLayout only once it holds
        // itemCounts items.
        var addGroupView =
            LayoutInflater.from(mContext).inflate(R.layout.custom_list_group_dynamic_add_group_layout, null)
        var groupLayout = addGroupView.findViewById<LinearLayout>(R.id.custom_list_group_group_lay_out)
        val groupTxtView = addGroupView.findViewById<TextView>(R.id.custom_list_group_group_lay_txt_group_order)
        groupTxtView.text = "${getString(R.string.list_group_txt_group_title)} ${1}"
        // With a single group, the first view is also the last, so it gets the bottom-margin
        // params here.
        if (groupCount == 1){
            groupLayout.layoutParams = createGroupLayoutParams()
        }

        var items = ArrayList<ChildItem>()
        // Covers exactly groupCount times itemCounts items; the remainder is handled after the
        // loop.
        repeat(groupCount * itemCounts){
            val customView =
                LayoutInflater.from(mContext).inflate(R.layout.custom_list_group_dynamic_add_item_layout, null)
            customView.findViewById<TextView>(R.id.custom_list_group_add_item_txt_name).text = resultArrayList[index]
            groupLayout.addView(customView)
            items.add(ChildItem(resultArrayList[index]))
            // Closing a group records its model, adds its view with the ripple animation and
            // starts a fresh view numbered for the next group. Example with itemCounts 2: at index
            // 1 group 1 closes, index becomes 2, and the new view is titled 2/2+1 = 2.
            if ((index + 1) % itemCounts == 0) {
                groups.add(ParentItem("${getString(R.string.list_group_txt_group_title)} ${index / itemCounts + 1}", items))
                items = ArrayList()
                autoAddItemLayout.addView(addGroupView)
                ImageLoader.with(RippleEffect()).playOn(addGroupView)
                index+=1
                addGroupView = LayoutInflater.from(mContext).inflate(R.layout.custom_list_group_dynamic_add_group_layout, null)
                groupLayout = addGroupView.findViewById(R.id.custom_list_group_group_lay_out)
                val newGroupText = addGroupView.findViewById<TextView>(R.id.custom_list_group_group_lay_txt_group_order)
                newGroupText.text = "${getString(R.string.list_group_txt_group_title)} ${index / itemCounts + 1}"
                // Only the view whose number equals groupCount, the last group, gets the extra
                // bottom margin. After the final close, one more view is inflated but never added.
                if (index / itemCounts + 1 == groupCount){
                    groupLayout.layoutParams =createGroupLayoutParams()
                }
            }else{
                index+=1
            }
        }

//      SPREAD REMAINING ITEMS OVER THE FIRST GROUPS
        if (itemRest > 0){
            // index now equals groupCount times itemCounts, so i - index runs from 0 to itemRest -
            // 1, always below groupCount. The first itemRest groups get one extra item each, in
            // both the view and the model.
            for (i in index until resultArrayList.size) {
                val customView =
                    LayoutInflater.from(mContext).inflate(R.layout.custom_list_group_dynamic_add_item_layout, null)
                customView.findViewById<TextView>(R.id.custom_list_group_add_item_txt_name).text = resultArrayList[i]
                autoAddItemLayout.getChildAt(i - index).findViewById<LinearLayout>(R.id.custom_list_group_group_lay_out).addView(customView)
                groups[i - index].childList.add(ChildItem(resultArrayList[i]))
            }
        }

        // The layout stays hidden and serves only as the source for shareGroupsList; the recycler
        // shows the groups.
        autoAddItemLayout.visibility = View.GONE
        setupRecyclerView()
        // Must come after any syncGroupCountUi call above, since that call hides the share button.
        setShareButtonVisible(true)
    }

    /**
     * Shuffles all items and cuts them into groups of a fixed size, items / groupCount. Items that
     * don't fill a group become an extra group in warning color rather than being spread out.
     * Example with 7 items and 3 groups: size 2, leftover 1. Groups 1 to 3 get two items each,
     * group 4 holds the last item in red, and the stored count stays 3.
     */
    private fun buildGroupsUneven(){
        autoAddItemLayout.removeAllViews()
        groups.clear()
//      READ DATA LIST
        val stringData = listContain.toString()
        val myJsonArray = JSONArray(stringData)

        val randomData = keyboardHelper.shuffleArray(myJsonArray)
        val resultArrayList = pickRandomItems(randomData, listContain.length(), false)

//      CHECK GROUP COUNT
        if (groupCount > resultArrayList.size){
            preferences.listGroupCountValue = resultArrayList.size
            syncGroupCountUi()
        }

//      BUILD GROUP LIST
        var itemCounts = resultArrayList.size / groupCount
        // The remainder is taken modulo the group size, not the group count, so it is the number
        // of items left after the last full group.
        val itemRest = resultArrayList.size % itemCounts

        // With a size of one, every item becomes its own group, so the stored count is set to the
        // item count. Example: 5 items and 3 groups give size 1 and a count of 5.
        if (itemCounts <= 1) {
            itemCounts = 1
            preferences.listGroupCountValue = resultArrayList.size
            syncGroupCountUi()
        }else if (itemRest == 0){
            val showGroupCount = resultArrayList.size / itemCounts
            if (showGroupCount != groupCount){
                preferences.listGroupCountValue = showGroupCount
                syncGroupCountUi()
            }
        }

        var addGroupView =
            LayoutInflater.from(mContext).inflate(R.layout.custom_list_group_dynamic_add_group_layout, null)
        var groupLayout = addGroupView.findViewById<LinearLayout>(R.id.custom_list_group_group_lay_out)
        var groupTxtView = addGroupView.findViewById<TextView>(R.id.custom_list_group_group_lay_txt_group_order)
        groupTxtView.text = "${getString(R.string.list_group_txt_group_title)} ${1}"

        if (groupCount == 1){
            groupLayout.layoutParams = createGroupLayoutParams()
        }

        var index = 0
        var items = ArrayList<ChildItem>()
        // Unlike the even build, every item passes through this loop. Items after the last full
        // group stay in the open view and in the items list.
        repeat(resultArrayList.size){
            val customView =
                LayoutInflater.from(mContext).inflate(R.layout.custom_list_group_dynamic_add_item_layout, null)
            customView.findViewById<TextView>(R.id.custom_list_group_add_item_txt_name).text = resultArrayList[index]
            groupLayout.addView(customView)
            items.add(ChildItem(resultArrayList[index]))
            if ((index + 1) % itemCounts == 0) {
                groups.add(ParentItem("${getString(R.string.list_group_txt_group_title)} ${index / itemCounts + 1}", items))
                items = ArrayList()
                autoAddItemLayout.addView(addGroupView)
                ImageLoader.with(RippleEffect()).playOn(addGroupView)
                addGroupView = LayoutInflater.from(mContext).inflate(R.layout.custom_list_group_dynamic_add_group_layout, null)
                groupLayout= addGroupView.findViewById(R.id.custom_list_group_group_lay_out)
                groupTxtView = addGroupView.findViewById(R.id.custom_list_group_group_lay_txt_group_order)
                // index is incremented only after this block, so the next group's number is index
                // / itemCounts + 2. Example with size 2: at index 1 it is 1/2+2 = 2.
                groupTxtView.text = "${getString(R.string.list_group_txt_group_title)} ${index / itemCounts + 2}"
                // The last full group's view gets the bottom-margin params only when there is no
                // leftover group; otherwise the leftover group gets them below.
                if (itemRest == 0 && index / itemCounts + 2 == groupCount){
                    groupLayout.layoutParams =createGroupLayoutParams()
                }
            }
            index+=1
        }

//      SHOW INCOMPLETE LAST GROUP IN WARNING COLOR
        var timeToAdd = 0
        // The still-open view holds the itemRest leftover items. timeToAdd excludes that group
        // from the count check below.
        if(itemRest > 0 && itemCounts != 1){
            groupLayout.layoutParams =createGroupLayoutParams()
            groupTxtView.setTextColor(mContext.getColor(R.color.warning_red))
            autoAddItemLayout.addView(addGroupView)
            ImageLoader.with(RippleEffect()).playOn(addGroupView)
            groups.add(ParentItem(groupTxtView.text.toString(), items))
            timeToAdd = 1
        }

//      CHECK EVERY LIST HAS ITEM
        if (autoAddItemLayout.childCount - timeToAdd != groupCount) {
            preferences.listGroupCountValue = autoAddItemLayout.childCount - timeToAdd
            syncGroupCountUi()
        }

        autoAddItemLayout.visibility = View.GONE
        setupRecyclerView()
        setShareButtonVisible(true)
    }

    /**
     * Reloads both settings from preferences into the fields and controls. The share button is
     * hidden because any grouping on screen may no longer match the settings.
     */
    private fun syncGroupCountUi() {
        groupCount = preferences.listGroupCountValue
        fullyAllocated = preferences.listGroupFullyAllocated
        groupCountText.text = "$groupCount"
        fullyAllocatedCheckBox.isChecked = fullyAllocated
        setShareButtonVisible(false)
    }

    private fun setShareButtonVisible(isVisible: Boolean) {
        if (isVisible) shareButton.visibility = View.VISIBLE else shareButton.visibility = View.INVISIBLE
    }

    /**
     * The no-data layout is shown exactly when the play and default-check controls are not.
     */
    private fun setControlsVisible(isVisible: Boolean) {
        if (isVisible) {
            noDataLayout.visibility = View.INVISIBLE
            playButton.visibility = View.VISIBLE
            defaultCheckLayout.visibility = View.VISIBLE
        } else {
            noDataLayout.visibility = View.VISIBLE
            playButton.visibility = View.INVISIBLE
            defaultCheckLayout.visibility = View.GONE
        }
    }

    private fun initialize() {
        observeViewModel()
    }

    private fun setClickListeners() {
        playButton.setOnClickListener(clickListener)
        shareButton.setOnClickListener(clickListener)
        backButtonLayout.setOnClickListener(clickListener)
        editListLayout.setOnClickListener(clickListener)
        defaultCheckLayout.setOnClickListener(clickListener)
        groupCountLayout.setOnClickListener(clickListener)
        fullyAllocatedLayout.setOnClickListener(clickListener)
    }

    /**
     * Controls start hidden until the selected-list observer finds items. selectItem triggers that
     * observer, which is already registered because initialize runs first in onViewCreated.
     */
    private fun loadInitialState() {
        syncGroupCountUi()
        setControlsVisible(false)
        viewModel.selectItem(preferences.listDataPositionID)
        reloadBannerAd(adView)
    }

    /**
     * Builds the share text from the hidden group views rather than from groups, so it reflects
     * the views of the last build, including spread-out or leftover items. Each group becomes its
     * title, a colon and a JSON array of item names, with groups separated by a comma and a space.
     */
    private fun shareGroupsList(groupLayout: LinearLayout) {
        var shareText = ""

        for (index1 in 0 until groupLayout.childCount) {
            val eachList =
                groupLayout.getChildAt(index1).findViewById<LinearLayout>(R.id.custom_list_group_group_lay_out)
            val groupTxt = eachList.findViewById<TextView>(R.id.custom_list_group_group_lay_txt_group_order)
            shareText += "${groupTxt.text}:"
            val mJSONArray = JSONArray()
            // Starts at child 1, skipping the first child of each group layout; the item views
            // follow it.
            for (index2 in 1 until eachList.childCount) {
                val inner =
                    eachList.getChildAt(index2).findViewById<TextView>(R.id.custom_list_group_add_item_txt_name)
                mJSONArray.put(inner.text)
            }
            shareText += mJSONArray.toString()

            if (index1 != groupLayout.childCount - 1) shareText += ", "
        }

        // Nothing is shared when the layout holds no groups.
        if (shareText != "") {
            // For Chinese locales the list name comes first in the format arguments; otherwise the
            // groups text does.
            val newShareText = if (Locale.getDefault().language.startsWith("zh")) {
                getString(
                    R.string.share_fun_list_group_text_contain,
                    listData?.keyName,
                    shareText
                )
            } else {
                getString(
                    R.string.share_fun_list_group_text_contain,
                    shareText,
                    listData?.keyName
                )
            }

            keyboardHelper.shareText(newShareText)
        }
    }

    /**
     * Both observers are bound to the view lifecycle, so they stop when the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel.observeSelectedItem().observe(viewLifecycleOwner,
            Observer { data: ListData? ->
                setShareButtonVisible(false)
                // Any earlier grouping belongs to the old data, so the share button is hidden and
                // the group views and recycler are cleared below.
                listData = data
                val currentData = listData
                if (currentData != null) {
                    listContain = JSONArray(currentData.listContain)
                    listNameText.text = currentData.keyName
                    val counting =
                        getString(R.string.list_data_item_quantity) + listContain.length().toString()
                    listQuantityText.text = counting

                    autoAddItemLayout.removeAllViews()
                    recyclerView.visibility = View.GONE

                    val listdata = mutableListOf<String>()
                    // Play and list selection are offered only when the list has at least one
                    // item.
                    if (listContain.length() != 0) {
                        for (index in 0 until listContain.length()) {
                            listdata.add(listContain.getString(index))
                        }
                        setControlsVisible(true)
                    } else {
                        setControlsVisible(false)
                    }
                } else {
                    setControlsVisible(false)
                }
            })
        viewModel.observeTitles().observe(viewLifecycleOwner,
            Observer {
                // Each emission of titles opens the list selection dialog with the current list
                // preselected.
                showSelectListDialog(it, listData)
            })
    }

    /**
     * Params for the last group view: full width, wrapped height, 8dp margins and 86dp at the
     * bottom.
     */
    private fun createGroupLayoutParams(): LinearLayout.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(DimensionUtils.dpToPx(mContext, 8f),
            DimensionUtils.dpToPx(mContext, 8f),
            DimensionUtils.dpToPx(mContext, 8f),
            DimensionUtils.dpToPx(mContext, 86f))
        return layoutParams
    }

    /**
     * Reselects the stored list. The result arrives through the selected-list observer, which
     * resets the screen.
     */
    fun reloadGroups() {
        viewModel.selectItem(preferences.listDataPositionID)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity must implement PurchaseView. Otherwise attaching fails with a
            // message naming the context.
            mMainCallback = context as PurchaseView
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement MainCallback")
        }
    }

    /**
     * The inflated root is also kept in mView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_list_group, container, false)
        return mView
    }

    /**
     * Order matters: observers are registered first, then the initial selectItem runs, then the
     * listeners are set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        loadInitialState()
        setClickListeners()
    }

    /**
     * A new adapter is created on every build, with all groups expanded.
     */
    private fun setupRecyclerView() {
        adapter = ExpandableAdapter(groups)
        recyclerView.adapter = adapter
        adapter.setExpandAll(true)
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Shows one radio button per list, each using the list's id as its view id, so the chosen id
     * can be saved directly.
     */
    private fun showSelectListDialog(items: List<ListData>, listData: ListData?) {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_select_list)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Not cancelable, so it closes only through the save button.
        dialog?.setCancelable(false)

        val radioGroup = dialog?.findViewById<RadioGroup>(R.id.dialog_list_select_radio_group)
        val saveTxtMsg = dialog?.findViewById<Button>(R.id.dialog_list_select_btn_save)
        val scrollView = dialog?.findViewById<ScrollView>(R.id.dialog_list_select_scroll_view)

        for (each in items) {
            val button = AppCompatRadioButton(mContext)
            val radioParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            radioParam.setMargins(DimensionUtils.dpToPx(mContext, 16f), DimensionUtils.dpToPx(mContext, 8f), DimensionUtils.dpToPx(mContext, 16f), 0)
            button.setPadding(DimensionUtils.dpToPx(mContext, 8f),0, DimensionUtils.dpToPx(mContext, 8f),0)
            button.layoutParams = radioParam
            button.textSize = 22f
            button.text = each.keyName
            button.id = each.id
            button.buttonTintList = ColorStateList.valueOf(MaterialColors.getColor(mContext, R.attr.colorPrimary, Color.GRAY))

            // Preselects the current list by matching names, not ids.
            if (each.keyName == listData?.keyName) {
                button.isChecked = true
            }

            radioGroup?.addView(button)
        }

        // The dialog is shown whenever there are lists; with no name match nothing is checked.
        if (radioGroup != null && radioGroup.childCount > 0) {
            val views: ViewTreeObserver? = radioGroup.viewTreeObserver
            if (views != null) {
                // Scroll the checked entry into view once the list is laid out
                views.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val radioButton =
                            dialog?.findViewById<AppCompatRadioButton>(radioGroup.checkedRadioButtonId)
                        // With nothing checked, checkedRadioButtonId is -1 and findViewById
                        // returns null, so the scroll distance is 0.
                        scrollView?.smoothScrollBy(0, radioButton?.top ?: 0)

                        // Removed after the first call so the scroll happens only once.
                        radioGroup.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }

            saveTxtMsg?.setOnClickListener {
                // Saves the checked button's id and reloads. With nothing checked, the dialog just
                // closes.
                for (i in 0 until radioGroup.childCount) {
                    val btn = radioGroup.getChildAt(i) as AppCompatRadioButton
                    if (btn.isChecked) {
                        preferences.listDataPositionID = btn.id
                        reloadGroups()
                    }
                }
                dialog?.dismiss()
            }
            dialog?.show()
        }
    }

    /**
     * Dialog for entering the group count, prefilled with the current value.
     */
    private fun showGroupCountDialog() {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_set_list_group_count)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val editMsg = dialog?.findViewById<EditText>(R.id.dialog_set_list_group_count_edit_value)
        val saveTxtMsg = dialog?.findViewById<Button>(R.id.dialog_set_list_group_count_btn_save)
        val clearTxt = dialog?.findViewById<ImageView>(R.id.dialog_set_list_group_count_img_btn_clear_edit)
        // append leaves the cursor after the prefilled number.
        editMsg?.append(groupCount.toString())

        clearTxt?.setOnClickListener {
            editMsg?.text?.clear()
        }
        saveTxtMsg?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Empty input, text that is not a number and a count below one are rejected, so
                // the count used as a divisor is never set to zero this way.
                if (("${editMsg?.text}".toIntOrNull() ?: 0) <= 0){
                    showToast(getString(R.string.dialog_error_null_messages), true)
                }else{
                    // The old groups were built for the previous count, so they are hidden. The
                    // new count applies on the next play.
                    recyclerView.visibility = View.GONE
                    preferences.listGroupCountValue = Integer.parseInt("${editMsg?.text}")
                    syncGroupCountUi()
                    dialog?.dismiss()
                }
            }
        })

        dialog?.show()
    }

    /**
     * Hides share until the new build turns it back on, then picks the build by fullyAllocated.
     */
    private fun refreshGroups() {
        setShareButtonVisible(false)
        if (fullyAllocated){
            buildGroupsEven()
        }else{
            buildGroupsUneven()
        }
    }
}
