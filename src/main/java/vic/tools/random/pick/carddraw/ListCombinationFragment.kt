/*
 * Shows two stored lists side by side and, on play, either draws one entry from each list (single
 * mode) or pairs entries across both lists (fully allocated mode), drawing each result as an
 * inflated row and offering to share the text. loadListData asks the view model for the two
 * records whose ids are kept in preferences. The observers set up in observeViewModel then parse
 * each record's JSON contents into listOneContain or listTwoContain, update the labels and show or
 * hide the play button. The mode flag lives in preferences and is copied into fullyAllocated by
 * resetModeView. The sample buttons open a radio dialog whose choice is written back to
 * preferences before the lists are reloaded.
 */
package vic.tools.random.pick.carddraw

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
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.AdView
import com.google.android.material.color.MaterialColors
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.base.items.ItemViewModel
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.rotate.RippleEffect
import vic.tools.random.pick.util.DimensionUtils.DimensionConverter
import vic.tools.random.pick.util.SingleClickListener
import java.util.Locale
import kotlin.math.min

/**
 * The host must implement PurchaseView, which onAttach checks. Views are looked up lazily, so they
 * can only be touched once onCreateView has returned the layout.
 */
class ListCombinationFragment : BaseAdFragment() {
    companion object {
        /**
         * The boolean is stored in the arguments bundle under the page key, so it is restored with
         * the fragment when it is recreated.
         */
        fun newInstance(mutableListOneRecent: Boolean): ListCombinationFragment {
            return ListCombinationFragment().apply {
                arguments = bundleOf("list_combination_PAGE_OBJ_KEY" to mutableListOneRecent)
            }
        }
    }

    private lateinit var rootView: View
    /**
     * Assigned in onAttach by casting the context. It is used to count plays and to open the list
     * manager.
     */
    private lateinit var mainCallback: PurchaseView
    /**
     * Each lazy lookup runs on first access through requireView, so touching one before the view
     * exists throws IllegalStateException.
     */
    private val btnBack by lazy { requireView().findViewById<FrameLayout>(R.id.list_combination_lay_btn_back) }
    private val btnEditList by lazy { requireView().findViewById<FrameLayout>(R.id.list_combination_lay_btn_edit_list) }
    private val layNoData by lazy { requireView().findViewById<FrameLayout>(R.id.list_combination_lay_no_data_show) }
    private val btnSampleListOne by lazy { requireView().findViewById<FrameLayout>(R.id.list_combination_lay_btn_sample_list_one) }
    private val btnSampleListTwo by lazy { requireView().findViewById<FrameLayout>(R.id.list_combination_lay_btn_sample_list_two) }
    private val btnFullyAllocatedArea by lazy { requireView().findViewById<FrameLayout>(R.id.list_combination_lay_btn_fully_allocated_area) }
    private val autoAddAreaOne by lazy { requireView().findViewById<LinearLayout>(R.id.list_combination_lay_auto_add_item_area_one) }
    private val autoAddAreaTwo by lazy { requireView().findViewById<LinearLayout>(R.id.list_combination_lay_auto_add_item_area_two) }
    private val autoAddFullAllocateArea by lazy { requireView().findViewById<LinearLayout>(R.id.list_combination_lay_auto_add_item_area_full_allocate) }
    private val singleAllocateLayout by lazy { requireView().findViewById<LinearLayout>(R.id.list_combination_lay_single_allocate) }
    private val fullAllocateLayout by lazy { requireView().findViewById<LinearLayout>(R.id.list_combination_lay_full_allocate) }
    private val txtNameOne by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_list_name_one) }
    private val txtQuantityOne by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_list_quantity_one) }
    private val txtNameTwo by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_list_name_two) }
    private val txtQuantityTwo by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_list_quantity_two) }
    private val txtNameOneFullAllocate by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_list_name_one_full_allocate) }
    private val txtQuantityOneFullAllocate by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_list_quantity_one_full_allocate) }
    private val txtNameTwoFullAllocate by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_list_name_two_full_allocate) }
    private val txtQuantityTwoFullAllocate by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_list_quantity_two_full_allocate) }
    private val txtSampleNameOne by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_sample_list_name_one) }
    private val txtSampleNameTwo by lazy { requireView().findViewById<TextView>(R.id.list_combination_txt_sample_list_name_two) }
    private val fabPlay by lazy { requireView().findViewById<FloatingActionButton>(R.id.list_combination_fab_btn_play) }
    private val fabShare by lazy { requireView().findViewById<FloatingActionButton>(R.id.list_combination_fab_btn_share) }
    private val checkboxFullyAllocated by lazy { requireView().findViewById<AppCompatCheckBox>(R.id.list_combination_checkbox_fully_allocated) }
    private val adView by lazy { requireView().findViewById<AdView>(R.id.list_combination_adView) }
    /**
     * These are the current records for slots one and two. Each stays null until the view model
     * delivers it, or when no record matches the stored id.
     */
    private var listData1: ListData? = null
    private var listData2: ListData? = null
    /**
     * These hold the parsed entries of each slot's list, replaced on every observer emission. The
     * builders only ever work on copies re-parsed from their text.
     */
    private var listOneContain = JSONArray()
    private var listTwoContain = JSONArray()
    /**
     * These hold the last results for sharing: one entry per slot in single mode, or "a - b" pair
     * strings in fully allocated mode.
     */
    private var resultOne = JSONArray()
    private var resultTwo = JSONArray()
    private var fullAllocateResult = JSONArray()
    private val viewModel: ItemViewModel by viewModel()
    /**
     * Records which slot the select dialog is editing. The titles observer reads it to choose the
     * list to pre-check, and the save button reads it to choose the preference to write.
     */
    private var sampleOneSelected = false
    /**
     * These hold the previous single-mode pick per slot. Each stays empty until the first pick
     * from a list of more than three entries.
     */
    private var lastPickOne = ""
    private var lastPickTwo = ""
    /**
     * Mirrors preferences.doubleListFullyAllocated and is refreshed only in resetModeView.
     */
    private var fullyAllocated = false
    /**
     * One instance serves every button and dispatches on the clicked view's id.
     */
    private val clickListener = object : SingleClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.list_combination_fab_btn_play -> {
                    // The play is counted first. Share is hidden while rows are rebuilt, and the
                    // builders show it again once results exist.
                    mainCallback.countDailyPlay()
                    setShareButtonVisible(false)
                    if (fullyAllocated) {
                        buildFullAllocateItems()
                    } else {
                        refreshSingleResults()
                    }
                }
                R.id.list_combination_fab_btn_share -> {
                    shareResult()
                }
                R.id.list_combination_lay_btn_back -> {
                    // The entry with this tag is popped along with everything above it.
                    parentFragmentManager.popBackStack("FRG_LIST_COMBINATION_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
                R.id.list_combination_lay_btn_edit_list -> {
                    mainCallback.openListManager()
                }
                R.id.list_combination_lay_btn_fully_allocated_area -> {
                    // The inverse of the current mode is written to preferences, and resetModeView
                    // reads it back. The preference therefore stays the source of truth, and
                    // switching mode also clears any results on screen.
                    preferences.doubleListFullyAllocated = !fullyAllocated
                    resetModeView()
                }
                R.id.list_combination_lay_btn_sample_list_one -> {
                    // The slot flag must be set before loadTitles, because the titles observer
                    // reads it when the list arrives.
                    setSampleOneFlag(true)
                    viewModel.loadTitles()
                }
                R.id.list_combination_lay_btn_sample_list_two -> {
                    setSampleOneFlag(false)
                    viewModel.loadTitles()
                }
            }
        }
    }

    private fun observeViewModel() {
        with(viewModel) {
            // Each emission for slot one refreshes both mode layouts and the sample button label,
            // then clears stale result rows.
            observePickedItem().observe(viewLifecycleOwner, {
                listData1 = it
                if (listData1 != null) {
                    listOneContain = JSONArray(listData1!!.listContain)
                    txtNameOne.text = listData1!!.keyName
                    txtNameOneFullAllocate.text = listData1!!.keyName
                    txtSampleNameOne.text = listData1!!.keyName
                    // The count is appended to the label string, so for a list of 5 entries the
                    // text is the label followed by 5.
                    val quantity = getString(R.string.list_data_item_quantity) + listOneContain.length()
                    txtQuantityOne.text = quantity
                    txtQuantityOneFullAllocate.text = quantity
                    autoAddAreaOne.removeAllViews()
                    // Pairs depend on both lists, so the fully allocated rows are cleared whenever
                    // either list changes.
                    autoAddFullAllocateArea.removeAllViews()
                    // Play visibility follows whichever list emitted last. An empty list two
                    // arriving after a non-empty list one therefore leaves play hidden.
                    if (listOneContain.length() != 0) {
                        setPlayButtonVisible(true)
                    } else {
                        setPlayButtonVisible(false)
                    }
                } else {
                    setPlayButtonVisible(false)
                }
            })
            // Mirrors the slot one observer for slot two, clearing the slot two rows and the pair
            // rows.
            observeUnpickedItem().observe(viewLifecycleOwner, {
                listData2 = it
                if (listData2 != null) {
                    listTwoContain = JSONArray(listData2!!.listContain)
                    txtNameTwo.text = listData2!!.keyName
                    txtNameTwoFullAllocate.text = listData2!!.keyName
                    txtSampleNameTwo.text = listData2!!.keyName
                    val quantity = getString(R.string.list_data_item_quantity) + listTwoContain.length()
                    txtQuantityTwo.text = quantity
                    txtQuantityTwoFullAllocate.text = quantity
                    autoAddAreaTwo.removeAllViews()
                    autoAddFullAllocateArea.removeAllViews()
                    if (listTwoContain.length() != 0) {
                        setPlayButtonVisible(true)
                    } else {
                        setPlayButtonVisible(false)
                    }
                } else {
                    setPlayButtonVisible(false)
                }
            })
            // The current record of the slot being edited is passed along so the dialog can
            // pre-check it.
            observeTitles().observe(viewLifecycleOwner, {
                if (sampleOneSelected)
                    showSelectDialog(it, listData1)
                else
                    showSelectDialog(it, listData2)
            })
        }
    }

    /**
     * Builds a non-cancelable dialog with one radio button per list, stored in dialog. Each
     * button's id is the record id, so the checked id maps straight to the value saved in
     * preferences.
     */
    private fun showSelectDialog(list: List<ListData>, item: ListData?) {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_select_list)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // With cancel turned off, back presses and outside taps do not close the dialog, so the
        // save button is the only way to dismiss it.
        dialog?.setCancelable(false)
        val selectGroup = dialog?.findViewById<RadioGroup>(R.id.dialog_list_select_radio_group)
        val selectButton = dialog?.findViewById<Button>(R.id.dialog_list_select_btn_save)
        val scrollView = dialog?.findViewById<ScrollView>(R.id.dialog_list_select_scroll_view)
        list.forEach {
            val radioButton = AppCompatRadioButton(mContext)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Margins and padding are converted from dp so the spacing stays the same across
            // screen densities.
            params.setMargins(DimensionConverter.dpToPx(mContext, 16f), DimensionConverter.dpToPx(mContext, 8f), DimensionConverter.dpToPx(mContext, 16f), 0)
            radioButton.setPadding(DimensionConverter.dpToPx(mContext, 8f), 0, DimensionConverter.dpToPx(mContext, 8f), 0)
            radioButton.layoutParams = params
            radioButton.textSize = 22f
            radioButton.text = it.keyName
            // Using the record id as the view id lets the save loop read the chosen record
            // directly from the button.
            radioButton.id = it.id
            radioButton.buttonTintList = ColorStateList.valueOf(MaterialColors.getColor(mContext, R.attr.colorPrimary, Color.GRAY))
            // The current list is matched by keyName, not by id.
            if (it.keyName == item?.keyName)
                radioButton.isChecked = true
            selectGroup?.addView(radioButton)
        }
        // The dialog is shown whenever there are lists. With a null current list or no name
        // match, nothing is checked; with no lists nothing appears, though the dialog object is
        // still created and kept in dialog.
        if (selectGroup != null && selectGroup.childCount > 0) {
            // Scroll the list so the currently selected entry is visible
            selectGroup.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // This runs after the first layout, when child positions are known. The checked
                // button's top is its offset inside the group, and the view scrolls by that much.
                // With nothing checked, the lookup finds no view and top falls back to 0, so
                // nothing scrolls.
                override fun onGlobalLayout() {
                    val radioButton = dialog?.findViewById<AppCompatRadioButton>(selectGroup.checkedRadioButtonId)
                    val top = radioButton?.top ?: 0
                    scrollView?.smoothScrollBy(0, top)
                    // The listener is removed after one run, so later layout passes do not scroll
                    // again.
                    selectGroup.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
            selectButton?.setOnClickListener {
                // A RadioGroup allows one checked button, so at most one id is stored, into the
                // slot chosen by sampleOneSelected, followed by a reload. If nothing is checked,
                // the dialog simply closes.
                for (i in 0 until selectGroup.childCount) {
                    val radioButton = selectGroup.getChildAt(i) as AppCompatRadioButton
                    if (radioButton.isChecked) {
                        if (sampleOneSelected) {
                            preferences.doubleListDataPositionOneID = radioButton.id
                        } else {
                            preferences.doubleListDataPositionTwoID = radioButton.id
                        }
                        loadListData()
                    }
                }
                dialog?.dismiss()
            }
            dialog?.show()
        }
    }

    /**
     * Draws one entry from list one into autoAddAreaOne and resultOne. It re-parses
     * listOneContain's text so the shuffle works on a separate copy.
     */
    private fun buildSingleAddItemOne() {
        autoAddAreaOne.removeAllViews()
        resultOne = JSONArray()
        val listFromOne = JSONArray(listOneContain.toString())
        val listFromOneOrder = keyboardHelper.shuffleArray(listFromOne)
        val amountOne = 1
        var arrayListOne = pickRandomItems(listFromOneOrder, amountOne, false)
        try {
            // The no-repeat rule applies only to lists of more than three entries. For example,
            // with 5 entries and a last pick of "A", it redraws until the pick is not "A". With 3
            // or fewer entries, repeats are allowed and lastPickOne is left unchanged.
            if (listFromOne.length() > 3) {
                if (lastPickOne == "") {
                    lastPickOne = arrayListOne[0]
                } else {
                    // Pick again until the result differs from the previous one
                    var listFromOneTmp = arrayListOne[0]
                    while (lastPickOne == listFromOneTmp) {
                        arrayListOne = pickRandomItems(JSONArray(listOneContain.toString()), 1, false)
                        listFromOneTmp = arrayListOne[0]
                    }
                    lastPickOne = arrayListOne[0]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOne = pickRandomItems(listFromOneOrder, amountOne, false)
        }

        // amountOne is 1, so the loop runs once, with k always 0. The row is inflated without a
        // parent, so its params come from addView or the code below.
        for (k in 0 until amountOne) {
            val itemView: View = LayoutInflater.from(mContext).inflate(R.layout.custom_list_pick_dynamic_add_item_layout, null)
            val txtName: TextView = itemView.findViewById(R.id.custom_list_pick_add_item_txt_name)
            txtName.text = arrayListOne[k]
            resultOne.put(arrayListOne[k])
            val txtCount: TextView = itemView.findViewById(R.id.custom_list_pick_add_item_txt_count)
            // INVISIBLE hides the count label but keeps its space in the row.
            txtCount.visibility = View.INVISIBLE
            if (k == listOneContain.length() - 1) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(DimensionConverter.dpToPx(mContext, 16f), DimensionConverter.dpToPx(mContext, 8f), DimensionConverter.dpToPx(mContext, 16f), DimensionConverter.dpToPx(mContext, 86f))
                val layout: LinearLayout = itemView.findViewById(R.id.custom_list_pick_add_item_lay_out_layout)
                layout.layoutParams = params
            }
            autoAddAreaOne.addView(itemView)
            // Each added row plays a ripple animation.
            ImageLoader.with(RippleEffect()).playOn(itemView)
        }
    }

    /**
     * Draws one entry from list two into autoAddAreaTwo and resultTwo. It follows the slot one
     * rule, except that each redraw shuffles a fresh copy and the 86dp bottom margin is always
     * applied.
     */
    private fun buildSingleAddItemTwo() {
        autoAddAreaTwo.removeAllViews()
        resultTwo = JSONArray()
        val listFromTwo = JSONArray(listTwoContain.toString())
        val listFromTwoOrder = keyboardHelper.shuffleArray(listFromTwo)
        val amountTwo = 1
        var arrayListTwo =         pickRandomItems(listFromTwoOrder, amountTwo, false)
        try {
            // As in slot one, a different pick from last time is enforced only for lists longer
            // than three entries.
            if (listFromTwo.length() > 3) {
                if (lastPickTwo == "") {
                    lastPickTwo = arrayListTwo[0]
                } else {
                    // Pick again until the result differs from the previous one
                    var listFromTwoTmp = arrayListTwo[0]
                    while (lastPickTwo == listFromTwoTmp) {
                        arrayListTwo = pickRandomItems(keyboardHelper.shuffleArray(JSONArray(listTwoContain.toString())), 1, false)
                        listFromTwoTmp = arrayListTwo[0]
                    }
                    lastPickTwo = arrayListTwo[0]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListTwo = pickRandomItems(listFromTwoOrder, amountTwo, false)
        }
        for (k in 0 until amountTwo) {
            val itemView: View = LayoutInflater.from(mContext).inflate(R.layout.custom_list_pick_dynamic_add_item_layout, null)
            val txtName: TextView = itemView.findViewById(R.id.custom_list_pick_add_item_txt_name)
            txtName.text = arrayListTwo[k]
            resultTwo.put(arrayListTwo[k])
            val txtCount: TextView = itemView.findViewById(R.id.custom_list_pick_add_item_txt_count)
            txtCount.visibility = View.INVISIBLE
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(DimensionConverter.dpToPx(mContext, 16f), DimensionConverter.dpToPx(mContext, 8f), DimensionConverter.dpToPx(mContext, 16f), DimensionConverter.dpToPx(mContext, 86f))
            val layout: LinearLayout = itemView.findViewById(R.id.custom_list_pick_add_item_lay_out_layout)
            layout.layoutParams = params
            autoAddAreaTwo.addView(itemView)
            ImageLoader.with(RippleEffect()).playOn(itemView)
        }
    }

    /**
     * Pairs entries across both lists. Each list is copied and shuffled, the same number of
     * entries (the shorter length) is drawn from each, and the k-th entries are joined. For
     * example, 5 and 3 entries give 3 pairs, leaving 2 entries of list one unused. If either list
     * is empty, no rows are added but share is still shown.
     */
    private fun buildFullAllocateItems() {
        autoAddFullAllocateArea.removeAllViews()
        fullAllocateResult = JSONArray()
        val listFromOne = JSONArray(listOneContain.toString())
        val copyOfListOne = keyboardHelper.shuffleArray(listFromOne)
        val listFromTwo = JSONArray(listTwoContain.toString())
        val copyOfListTwo = keyboardHelper.shuffleArray(listFromTwo)
        val smallList = min(copyOfListOne.length(), copyOfListTwo.length())
        val arrayListOne = pickRandomItems(copyOfListOne, smallList, false)
        val arrayListTwo = pickRandomItems(copyOfListTwo, smallList, false)
        for (k in 0 until smallList) {
            val itemView: View = LayoutInflater.from(mContext).inflate(R.layout.custom_list_combination_fully_allocated_item, null)
            val titleOne: TextView = itemView.findViewById(R.id.list_combination_fully_title_one)
            titleOne.text = arrayListOne[k]
            val titleTwo: TextView = itemView.findViewById(R.id.list_combination_fully_title_two)
            titleTwo.text = arrayListTwo[k]

            // The shared text stores each pair as "first - second".
            fullAllocateResult.put(arrayListOne[k] + " - " + arrayListTwo[k])

            // Only the last row gets the 86dp bottom margin.
            if (k == smallList - 1) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 0, DimensionConverter.dpToPx(mContext, 86f))
                val layout: LinearLayout = itemView.findViewById(R.id.list_combination_fully_lay_layout)
                layout.layoutParams = params
            }
            autoAddFullAllocateArea.addView(itemView)
            ImageLoader.with(RippleEffect()).playOn(itemView)
        }
        setShareButtonVisible(true)
    }

    /**
     * Slot one is rebuilt before slot two, then share is shown.
     */
    private fun refreshSingleResults() {
        buildSingleAddItemOne()
        buildSingleAddItemTwo()
        setShareButtonVisible(true)
    }

    /**
     * Syncs the flag and checkbox with the stored mode and shows only that mode's layout. All
     * result rows are cleared and share is hidden, since results from the other mode are stale.
     */
    private fun resetModeView() {
        fullyAllocated = preferences.doubleListFullyAllocated
        checkboxFullyAllocated.isChecked = fullyAllocated
        if (fullyAllocated) {
            singleAllocateLayout.visibility = View.GONE
            fullAllocateLayout.visibility = View.VISIBLE
        } else {
            singleAllocateLayout.visibility = View.VISIBLE
            fullAllocateLayout.visibility = View.GONE
        }
        setShareButtonVisible(false)
        autoAddAreaOne.removeAllViews()
        autoAddAreaTwo.removeAllViews()
        autoAddFullAllocateArea.removeAllViews()
    }

    private fun setSampleOneFlag(value: Boolean) {
        sampleOneSelected = value
    }

    /**
     * Only the share button is toggled here. Play is driven by setPlayButtonVisible.
     */
    private fun setShareButtonVisible(isVisible: Boolean) {
        if (isVisible) {
            fabShare.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the button's place in the layout.
            fabShare.visibility = View.INVISIBLE
        }
    }

    /**
     * The play button and the no-data panel are always shown opposite each other.
     */
    private fun setPlayButtonVisible(isVisible: Boolean) {
        if (isVisible) {
            layNoData.visibility = View.INVISIBLE
            fabPlay.visibility = View.VISIBLE
        } else {
            layNoData.visibility = View.VISIBLE
            fabPlay.visibility = View.INVISIBLE
        }
    }

    private fun bindClickListeners() {
        fabPlay.setOnClickListener(clickListener)
        fabShare.setOnClickListener(clickListener)
        btnBack.setOnClickListener(clickListener)
        btnEditList.setOnClickListener(clickListener)
        btnSampleListOne.setOnClickListener(clickListener)
        btnSampleListTwo.setOnClickListener(clickListener)
        btnFullyAllocatedArea.setOnClickListener(clickListener)
    }

    /**
     * The observers are registered before loadListData requests the records. Play starts hidden
     * until a non-empty list arrives.
     */
    private fun initView() {
        observeViewModel()
        resetModeView()
        setPlayButtonVisible(false)
        loadListData()
        reloadBannerAd(adView)
    }

    /**
     * Nothing is shared until a result exists, and single mode needs a result in both slots. The
     * locale decides the argument order: for Chinese the list names come before the results,
     * otherwise the results come first.
     */
    private fun shareResult() {
        if (fullyAllocated) {
            if (fullAllocateResult.length() > 0) {
                // Only the language prefix is checked, so every "zh" locale takes the first
                // branch.
                val languageCode = Locale.getDefault().language
                val shareResult = if (languageCode.startsWith("zh")) {
                    String.format(
                        getString(R.string.share_fun_list_combination_text_contain_fully),
                        listData1?.keyName,
                        listData2?.keyName,
                        fullAllocateResult.toString()
                    )
                } else {
                    String.format(
                        getString(R.string.share_fun_list_combination_text_contain_fully),
                        fullAllocateResult.toString(),
                        listData1?.keyName,
                        listData2?.keyName
                    )
                }
                keyboardHelper.shareText(shareResult)
            }
        } else {
            if (resultOne.length() > 0 && resultTwo.length() > 0) {
                val languageCode = Locale.getDefault().language
                val shareResult = if (languageCode.startsWith("zh")) {
                    String.format(
                        getString(R.string.share_fun_list_combination_text_contain),
                        listData1?.keyName,
                        resultOne[0].toString(),
                        listData2?.keyName,
                        resultTwo[0].toString()
                    )
                } else {
                    String.format(
                        getString(R.string.share_fun_list_combination_text_contain),
                        resultOne[0].toString(),
                        listData1?.keyName,
                        resultTwo[0].toString(),
                        listData2?.keyName
                    )
                }
                keyboardHelper.shareText(shareResult)
            }
        }

    }

    /**
     * Lazy views are first resolved here, after the layout exists. Observers and the first load
     * run before the listeners are bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        bindClickListeners()
    }

    /**
     * Hides share, since old results no longer match, and then requests both records by the ids
     * kept in preferences. The results come back through the observers registered in
     * observeViewModel.
     */
    fun loadListData() {
        setShareButtonVisible(false)
        viewModel.pickItem(preferences.doubleListDataPositionOneID, true)
        viewModel.pickItem(preferences.doubleListDataPositionTwoID, false)
    }

    /**
     * The cast fails for any host that is not a PurchaseView. The error is rethrown with a message
     * naming the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mainCallback = context as PurchaseView
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "$context must implement MainCallback"
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated without attaching it to container, and the fragment adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_list_combination, container, false)
        return rootView
    }
}
