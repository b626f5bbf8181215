/*
 * Shows a random draw from a stored list and lets the user share the result. onViewCreated first
 * registers observers on the Koin-provided ItemViewModel. It then calls selectItem with the saved
 * list id. The selected-item observer parses the list's JSON into listContent and calls
 * refreshState, which adjusts the sample count against the list size. Tapping play runs drawItems,
 * which fills pickedItems and adds one row per pick; shareResult reads pickedItems back. The
 * repeat flag, the sample count and the chosen list id all live in the shared preferences, and
 * each dialog writes one of them before calling refreshState or reloadFromModel.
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
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdView
import com.google.android.material.color.MaterialColors
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Locale

import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel

import vic.tools.random.pick.R
import vic.tools.random.pick.base.items.ItemViewModel
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.rotate.RippleEffect
import vic.tools.random.pick.util.DimensionUtils
import vic.tools.random.pick.util.SingleClickListener
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.ui.activity.PurchaseView

class ListDrawFragment : BaseAdFragment() {

    companion object {
        /**
         * The flag goes into the arguments bundle, so it is restored when the system recreates the
         * fragment.
         */
        fun newInstance(canViewBack: Boolean): ListDrawFragment {
            return ListDrawFragment().apply {
                arguments = bundleOf("LIST_DRAW_PAGE_OBJ_KEY" to canViewBack)
            }
        }
    }

    /**
     * Assigned in onAttach; the click handler uses it to open the list manager and to count a
     * daily play before each draw.
     */
    private lateinit var mainCallback: PurchaseView

    /**
     * Latest value from the selected-item observer, null until it first fires or when no list is
     * selected; supplies the name for sharing and the preselected entry in the list dialog.
     */
    private var listData: ListData? = null
    /**
     * Copied from preferences.listOrderSampleCountValue by refreshState; drawItems adds exactly
     * this many rows.
     */
    private var sampleCount: Int = 0
    /**
     * Mirrors preferences.listDrawRepeat; while true, refreshState lets the sample count exceed
     * the list size.
     */
    private var repeatEnabled: Boolean = false

    private lateinit var rootView: View

    /**
     * Each view is looked up through requireView on first access, so none of these may be touched
     * before onCreateView has returned a view.
     */
    private val backButtonArea by lazy { requireView().findViewById<FrameLayout>(R.id.list_draw_lay_btn_back) }
    private val editListButtonArea by lazy { requireView().findViewById<FrameLayout>(R.id.list_draw_lay_btn_edit_list) }
    private val noDataArea by lazy { requireView().findViewById<FrameLayout>(R.id.list_draw_lay_no_data_show) }
    private val defaultCheckArea by lazy { requireView().findViewById<FrameLayout>(R.id.list_draw_lay_btn_default_check) }
    private val sampleCountArea by lazy { requireView().findViewById<FrameLayout>(R.id.list_draw_lay_btn_sample_count) }
    private val repeatArea by lazy { requireView().findViewById<FrameLayout>(R.id.list_draw_lay_btn_repeat_area) }
    private val autoAddItemArea by lazy { requireView().findViewById<LinearLayout>(R.id.list_draw_lay_auto_add_item_area) }
    private val listNameView by lazy { requireView().findViewById<TextView>(R.id.list_draw_txt_list_name) }
    private val quantityView by lazy { requireView().findViewById<TextView>(R.id.list_draw_txt_list_quantity) }
    private val sampleCountValueView by lazy { requireView().findViewById<TextView>(R.id.list_draw_txt_sample_count_value) }
    private val playFab by lazy { requireView().findViewById<FloatingActionButton>(R.id.list_draw_fab_btn_play) }
    private val shareFab by lazy { requireView().findViewById<FloatingActionButton>(R.id.list_draw_fab_btn_share) }
    private val repeatCheckBox by lazy { requireView().findViewById<AppCompatCheckBox>(R.id.list_draw_checkbox_repeat) }
    private val adView by lazy { requireView().findViewById<AdView>(R.id.list_draw_adView) }

    /**
     * listContent holds the selected list's entries parsed from listContain. pickedItems is
     * rebuilt by every draw and is what shareResult sends.
     */
    private var listContent: JSONArray = JSONArray()
    private var pickedItems: JSONArray = JSONArray()

    private val viewModel: ItemViewModel by viewModel()

    /**
     * First item of the previous draw, empty before any draw; drawItems redraws to avoid repeating
     * it on lists longer than three.
     */
    private var lastPicked: String = ""

    /**
     * The order matters: observers must be registered before setupViews calls selectItem, or the
     * selection could be emitted with nobody listening.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupData()
        setupViews()
        bindClickListeners()
    }

    /**
     * Fails fast with a ClassCastException if the host does not implement PurchaseView, since the
     * click handler depends on it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mainCallback = context as PurchaseView
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_list_draw, container, false)
        return rootView
    }

    private fun setupData() {
        observeData()
    }

    /**
     * Starts in the no-data state. refreshState runs while listContent is still empty, so its size
     * check is skipped. The observer later enables the controls once the stored list arrives.
     */
    private fun setupViews() {
        setControlsVisible(false)
        refreshState()
        viewModel.selectItem(preferences.listDataPositionID)
        reloadBannerAd(adView)
    }

    private fun bindClickListeners() {
        playFab.setOnClickListener(clickHandler)
        shareFab.setOnClickListener(clickHandler)
        backButtonArea.setOnClickListener(clickHandler)
        editListButtonArea.setOnClickListener(clickHandler)
        defaultCheckArea.setOnClickListener(clickHandler)
        sampleCountArea.setOnClickListener(clickHandler)
        repeatArea.setOnClickListener(clickHandler)
    }

    /**
     * Called after the select-list dialog stores a new id; the share button is hidden because the
     * shown results belong to the previous list.
     */
    fun reloadFromModel() {
        setShareButtonVisible(false)
        viewModel.selectItem(preferences.listDataPositionID)
    }

    /**
     * One handler serves all seven buttons and dispatches on the view id.
     */
    private val clickHandler = object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            when (view.id) {
                R.id.list_draw_lay_btn_back -> parentFragmentManager.popBackStack("FRG_RANDOM_LIST_DRAW_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                R.id.list_draw_lay_btn_edit_list -> mainCallback.openListManager()
                // The titles arrive through the observeTitles observer, which opens the
                // select-list dialog.
                R.id.list_draw_lay_btn_default_check -> viewModel.loadTitles()
                R.id.list_draw_lay_btn_repeat_area -> {
                    // Writes the inverted flag, then refreshState reads it back and re-checks the
                    // count. With repeat turned off, a count of 8 on a 5-item list drops to 5.
                    preferences.listDrawRepeat = !repeatEnabled
                    refreshState()
                }
                R.id.list_draw_lay_btn_sample_count -> showSampleCountDialog()
                R.id.list_draw_fab_btn_play -> {
                    mainCallback.countDailyPlay()
                    drawItems()
                }
                R.id.list_draw_fab_btn_share -> shareResult()
            }
        }
    }

    /**
     * Reuses the shared dialog field and pre-fills the input with the current sample count.
     */
    private fun showSampleCountDialog() {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_list_draw_set_sapmle_count)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val edit = dialog?.findViewById<EditText>(R.id.dialog_list_draw_set_sample_count_edit_value)
        val saveButton = dialog?.findViewById<Button>(R.id.dialog_list_draw_set_sample_count_btn_save)
        val sampleCountImgView = dialog?.findViewById<ImageView>(R.id.dialog_list_draw_set_sample_count_img_btn_clear_edit)
        edit?.append(sampleCount.toString())

        val clearImgViewClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                edit?.text?.clear()
            }
        }
        sampleCountImgView?.setOnClickListener(clearImgViewClickListener)

        val saveButtonClickListener = object : View.OnClickListener {
            override fun onClick(views: View?) {
                // Empty input, text that is not a number and a count below one show an error and
                // keep the dialog open.
                if ((edit?.text.toString().toIntOrNull() ?: 0) <= 0) {
                    val message = getString(R.string.dialog_error_null_messages)
                    showToast(message, true)
                } else {
                    // refreshState may still lower the saved value. Entering 10 for a 4-item list
                    // with repeat off stores 10, then refreshState rewrites it to 4.
                    preferences.listOrderSampleCountValue = edit?.text.toString().toInt()
                    refreshState()
                    dialog?.dismiss()
                }
            }
        }
        saveButton?.setOnClickListener(saveButtonClickListener)
        dialog?.show()
    }

    /**
     * Clears the previous rows and results before drawing, so a failed draw leaves no stale picks
     * to share.
     */
    private fun drawItems() {
        setShareButtonVisible(false)
        autoAddItemArea.removeAllViews()
        pickedItems = JSONArray()
        // Parsing the string yields a separate array, so whatever shuffleArray does with it leaves
        // listContent as it was.
        val localJSONArray = JSONArray(listContent.toString())
        // The shuffled copy from keyboardHelper is passed with the count and repeat flag to
        // pickRandomItems; the retry loop below passes an unshuffled copy instead.
        val index = keyboardHelper.shuffleArray(localJSONArray)
        var items = pickRandomItems(index,sampleCount,repeatEnabled)
        try {
            // Lists of three or fewer entries skip the repeat check and keep the first draw as is.
            if (localJSONArray.length() > 3) {
                if (lastPicked == "") {
                    lastPicked = items[0]
                } else {
                    // Draw again until the first item differs from the previous draw's first item
                    var firstItem = items[0]
                    while (lastPicked == firstItem) {
                        val newIndex = JSONArray(listContent.toString())
                        items = pickRandomItems(newIndex,sampleCount,repeatEnabled)
                        firstItem = items[0]
                    }
                    lastPicked = items[0]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            items = pickRandomItems(index,sampleCount,repeatEnabled)
        }

        // Rows are numbered from 1 ("1.", "2.", ...). items must hold at least sampleCount
        // entries.
        for (i in 0 until sampleCount) {
            val inflater = LayoutInflater.from(mContext)
            val addView = inflater.inflate(R.layout.custom_list_pick_dynamic_add_item_layout, null)

            val nameTextView = addView.findViewById<TextView>(R.id.custom_list_pick_add_item_txt_name)
            nameTextView.text = items[i]
            pickedItems.put(items[i])

            val count = (i + 1).toString() + "."
            val index = addView.findViewById<TextView>(R.id.custom_list_pick_add_item_txt_count)
            index.text = count
            // Only the final row gets the 86dp bottom margin. The share button appears only when
            // that row is added, so a count of 0 leaves it hidden.
            if (i == sampleCount - 1) {
                val bottomMargin = DimensionUtils.DimensionConverter.dpToPx(mContext, 86f)
                val endMargin = DimensionUtils.DimensionConverter.dpToPx(mContext, 16f)
                val topMargin = DimensionUtils.DimensionConverter.dpToPx(mContext, 8f)
                val startMargin = DimensionUtils.DimensionConverter.dpToPx(mContext, 16f)
                val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                layoutParams.setMargins(startMargin, topMargin, endMargin, bottomMargin)
                val layoutOut = addView.findViewById<LinearLayout>(R.id.custom_list_pick_add_item_lay_out_layout)
                layoutOut.layoutParams = layoutParams
                setShareButtonVisible(true)
            }
            autoAddItemArea.addView(addView)
            // Plays the RippleEffect animation on each newly added row.
            ImageLoader.with(RippleEffect()).playOn(addView)
        }
    }

    /**
     * Lowers the stored count to the list size only when repeat is off and the list is non-empty.
     * With 5 entries and a stored 7, the count becomes 5 without repeat and stays 7 with it; an
     * empty list leaves 7 untouched. Always hides the share button.
     */
    private fun refreshState() {
        repeatEnabled = preferences.listDrawRepeat
        repeatCheckBox.isChecked = repeatEnabled

        val listSize = listContent.length()

        if (preferences.listOrderSampleCountValue > listSize && listSize != 0) {
            if (!repeatEnabled) preferences.listOrderSampleCountValue = listSize
        }
        sampleCount = preferences.listOrderSampleCountValue
        sampleCountValueView.text = sampleCount.toString()
        setShareButtonVisible(false)
    }

    /**
     * INVISIBLE keeps the play button's space in the layout, while GONE removes the default-check
     * area entirely.
     */
    private fun setControlsVisible(enable: Boolean) {
        if (!enable) {
            noDataArea.visibility = FrameLayout.VISIBLE
            playFab.visibility = FloatingActionButton.INVISIBLE
            defaultCheckArea.visibility = FrameLayout.GONE
        } else {
            noDataArea.visibility = FrameLayout.INVISIBLE
            playFab.visibility = FloatingActionButton.VISIBLE
            defaultCheckArea.visibility = FrameLayout.VISIBLE
        }
    }

    private fun setShareButtonVisible(enable: Boolean) {
        if (enable) {
            shareFab.visibility = FloatingActionButton.VISIBLE
        } else {
            shareFab.visibility = FloatingActionButton.INVISIBLE
        }
    }

    /**
     * Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
     */
    private fun observeData() {
        viewModel.observeSelectedItem().observe(viewLifecycleOwner, object : Observer<ListData?> {
            override fun onChanged(listData: ListData?) {
                this@ListDrawFragment.listData = listData
                this@ListDrawFragment.listData?.let { data ->
                    listContent = JSONArray(data.listContain)
                    listNameView.text = data.keyName
                    val itemQuantity = getString(R.string.list_data_item_quantity) + listContent.length().toString()
                    quantityView.text = itemQuantity
                    // Each new selection clears the shown results. A non-empty list runs
                    // refreshState, checking the count against the new size, before the controls
                    // are shown.
                    autoAddItemArea.removeAllViews()
                    if (listContent.length() == 0) {
                        setControlsVisible(false)
                    } else {
                        refreshState()
                        setControlsVisible(true)
                    }
                } ?: run {
                    setControlsVisible(false)
                }
            }
        })
        // Every titles emission opens a new select-list dialog with the current list preselected.
        viewModel.observeTitles().observe(viewLifecycleOwner, object : Observer<List<ListData>> {
            override fun onChanged(listData: List<ListData>) {
                showSelectListDialog(listData, this@ListDrawFragment.listData)
            }
        })
    }

    /**
     * Does nothing before the first draw. pickedItems.toString() is JSON text such as
     * ["Tom","Ann"]. A null listData makes the name argument null.
     */
    private fun shareResult() {
        if (pickedItems.length() > 0) {
            val localeItem = Locale.getDefault()
            val lang = localeItem.language
            val toShare: String
            // Chinese text puts the list name before the picked items
            toShare = if (lang.startsWith("zh")) {
                String.format(
                    getString(R.string.share_fun_list_draw_text_contain),
                    listData?.let { it.keyName },
                    pickedItems.toString()
                )
            } else {
                String.format(
                    getString(R.string.share_fun_list_draw_text_contain),
                    pickedItems.toString(),
                    listData?.let { it.keyName }
                )
            }
            keyboardHelper.shareText(toShare)
        }

    }

    /**
     * The dialog cannot be cancelled, so only the save button closes it. Each radio button takes
     * its list's id, which lets the checked button's id be stored directly as listDataPositionID.
     */
    private fun showSelectListDialog(listData: List<ListData>, currentData: ListData?) {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_select_list)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        dialog?.setCancelable(false)

        val radioGroup = dialog?.findViewById<RadioGroup>(R.id.dialog_list_select_radio_group)
        val saveBtn = dialog?.findViewById<Button>(R.id.dialog_list_select_btn_save)
        val scrollView = dialog?.findViewById<ScrollView>(R.id.dialog_list_select_scroll_view)
        for (childData in listData) {
            val btn = AppCompatRadioButton(mContext)
            val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            val topMargin = DimensionUtils.DimensionConverter.dpToPx(mContext, 8F)
            val endMargin = DimensionUtils.DimensionConverter.dpToPx(mContext, 16F)
            val startMargin = DimensionUtils.DimensionConverter.dpToPx(mContext, 16F)
            layoutParams.setMargins(startMargin, topMargin, endMargin, 0)
            val paddingHorizontal = DimensionUtils.DimensionConverter.dpToPx(mContext, 8F)
            btn.setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
            btn.layoutParams = layoutParams
            btn.setTextSize(22f)
            btn.text = childData.keyName
            btn.id = childData.id
            val colorInt = MaterialColors.getColor(mContext, R.attr.colorPrimary, Color.GRAY)
            btn.buttonTintList = ColorStateList.valueOf(colorInt)
            // Lists are matched by keyName, not by id.
            if (childData.keyName == currentData?.keyName)
                btn.isChecked = true

            radioGroup?.addView(btn)
        }

        radioGroup?.let {
            // The dialog is shown whenever there are lists. If no entry matched the current list
            // by keyName, nothing is checked.
            if (it.childCount > 0) {
                val viewTreeObserver = it.viewTreeObserver
                // The listener removes itself after its first call, so the scroll happens once per
                // dialog.
                viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Scroll the checked list into view once the dialog is laid out
                        val childAt = dialog?.findViewById<View>(it.checkedRadioButtonId) as AppCompatRadioButton?
                        scrollView?.smoothScrollBy(0, childAt?.top ?: 0)
                        it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                })

                val saveBtnClickListener = object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Stores the checked button's id and reloads through the view model; the
                        // dialog is dismissed even when nothing is checked.
                        for (i in 0 until it.childCount) {
                            val childAt = it.getChildAt(i) as AppCompatRadioButton
                            if (childAt.isChecked) {
                                preferences.listDataPositionID = childAt.id
                                reloadFromModel()
                            }
                        }
                        dialog?.dismiss()
                    }
                }
                saveBtn?.setOnClickListener(saveBtnClickListener)
                // With an empty titles list the radio group has no children, so no dialog is
                // shown.
                dialog?.show()
            }
        }
    }
}
