/*
 * Shows a wheel filled with the entries of one stored list, spins it on request, shows the entry
 * it lands on in a dialog, and can share that entry as text. The list's id is kept in preferences.
 * Each id is passed to ListViewModel.loadItem, and the item observer parses the list's JSON
 * contents into strings for the CircleView. isSpinning is shared by the click listener and the
 * wheel callback, so most buttons are blocked while a spin runs. lastResult is written when the
 * result dialog opens and read by the share action. Re-selecting a list goes loadLists → lists
 * observer → selection dialog → preferences id → refreshSelectedList → loadItem.
 */
package vic.tools.random.pick.main.ui.carddraw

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
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdView
import com.google.android.material.color.MaterialColors
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.custom.CircleView
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.DimensionUtils.DimensionConverter
import vic.tools.random.pick.util.SingleClickListener
import vic.tools.random.pick.viewmodel.list2.ListViewModel
import java.util.Locale

/**
 * The hosting context must implement PurchaseView, because onAttach casts it and throws
 * ClassCastException otherwise.
 */
class WheelPickFragment : BaseAdFragment() {
    /**
     * Each view is looked up through requireView on first use and then cached by lazy, so none may
     * be touched before onCreateView has returned the layout.
     */
    private val backButton by lazy { requireView().findViewById<FrameLayout>(R.id.wheel_lay_btn_back) }
    private val editListButton by lazy { requireView().findViewById<FrameLayout>(R.id.wheel_lay_btn_edit_list) }
    private val noDataLayout by lazy { requireView().findViewById<FrameLayout>(R.id.wheel_lay_no_data_show) }
    private val defaultCheckButton by lazy { requireView().findViewById<FrameLayout>(R.id.wheel_lay_btn_default_check) }
    private val playButton by lazy { requireView().findViewById<FloatingActionButton>(R.id.wheel_fab_btn_play) }
    private val shareButton by lazy { requireView().findViewById<FloatingActionButton>(R.id.wheel_fab_btn_share) }
    private val circleView by lazy { requireView().findViewById<CircleView>(R.id.wheel_circleView) }
    private val listNameText by lazy { requireView().findViewById<TextView>(R.id.wheel_txt_list_name) }
    private val listQuantityText by lazy { requireView().findViewById<TextView>(R.id.wheel_txt_list_quantity) }
    private val adView by lazy { requireView().findViewById<AdView>(R.id.wheel_adView) }

    private lateinit var rootView:View
    private val viewModel by viewModel<ListViewModel>()
    /**
     * Becomes true when a spin starts and false when CircleView reports a selection through
     * circleCallback.
     */
    private var isSpinning = false
    private lateinit var mainCallback: PurchaseView
    /**
     * Holds the latest value from the item LiveData, or null when none loaded; it supplies the
     * list name for sharing and the preselected entry in the selection dialog.
     */
    private var selectedList: ListData? = null
    /**
     * Stays empty until setLastResult stores a result, and shareResult does nothing while it is
     * empty.
     */
    private var lastResult = ""

    /**
     * One listener serves the play, share, back, edit-list and default-check buttons, dispatching
     * on the clicked view's id.
     */
    private val clickListener = object :SingleClickListener(){
        override fun onSingleClick(view: View) {
            // While the wheel spins only the back button reacts
            if (isSpinning && view.id != R.id.wheel_lay_btn_back)return
            when(view.id){
                R.id.wheel_fab_btn_play ->{ //Spin Wheel
                    // The daily play count is reported on every spin, before the wheel starts.
                    mainCallback.countDailyPlay()
                    circleView.spin()
                    isSpinning = true
                }
                R.id.wheel_lay_btn_default_check ->{ //Re-select list
                    // Only requests the lists; the getLists observer opens the selection dialog
                    // when they arrive.
                    viewModel.loadLists()
                }
                R.id.wheel_lay_btn_edit_list ->{ //switch to list
                    mainCallback.openListManager()
                }
                R.id.wheel_fab_btn_share ->{ //Share
                    shareResult()
                }
                R.id.wheel_lay_btn_back ->{ //back
                    // Pops every back stack entry down to and including the one recorded under
                    // this name.
                    parentFragmentManager.popBackStack("FRG_RANDOM_WHEEL_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        }
    }

    /**
     * Fills the shared format string with the list name and the last result, in an order picked by
     * the device language. For example, a list "Lunch" with result "Pizza" gives format(base,
     * "Lunch", "Pizza") for zh and format(base, "Pizza", "Lunch") for other languages.
     */
    private fun shareResult(){
        if (lastResult!=""){
            val locale = Locale.getDefault()
            val language = locale.language
            var shareText = ""
            val shareBaseText = getString(R.string.share_fun_wheel_pick_text_contain)
            // Chinese text puts the list name before the result
            shareText = if (language.startsWith("zh")){
                    String.format(shareBaseText,selectedList?.keyName,lastResult)
            }else{
                    String.format(shareBaseText,lastResult,selectedList?.keyName)
            }
            keyboardHelper.shareText(shareText)
        }
    }

    private val circleCallback = object :CircleView.CircleCallback{
        override fun onSelected(data: String) {
                // Skips the dialog when the fragment is no longer attached, since building it
                // needs the host's context.
                if (!isAttached()) return
                isSpinning = false
                showResultDialog(data)
        }
    }

    private fun observeViewModel(){
        // For listContain ["a","b","c"] the label becomes the quantity text followed by "3", the
        // wheel gets three entries, and play is shown. An empty array or a null list shows the
        // no-data layout instead.
        viewModel.getItem().observe(viewLifecycleOwner, Observer { data ->
            selectedList = data
            if (selectedList!=null){
                listNameText.text = data?.keyName
                // org.json's JSONArray constructor throws JSONException when the text is not a
                // JSON array.
                val array = JSONArray(data?.listContain)
                var quantityText = getString(R.string.list_data_item_quantity)
                quantityText += "${array.length()}"
                listQuantityText.text = quantityText
                val list = arrayListOf<String>()
                // With an empty array setDataArray is not called, so the wheel keeps whatever
                // entries it had and only the visibility changes.
                if (array.length() != 0) {
                    for (index in 0 until array.length()){
                        list.add(array.getString(index))
                    }
                    circleView.setDataArray(list)
                    updateVisibility(true)
                }else{
                    updateVisibility(false)
                }
            }else{
                updateVisibility(false)
            }
        })

        // Every emission of the lists opens a new selection dialog with the current selection
        // preselected.
        viewModel.getLists().observe(viewLifecycleOwner, Observer { lists -> showSelectListDialog(lists,selectedList) })
    }
    /**
     * Dialog select List
     */
    private fun showSelectListDialog(lists:List<ListData>, selectedData:ListData?){
        val context = mContext
        dialog = Dialog(context, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_select_list)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        val radioGroup = dialog?.findViewById<RadioGroup>(R.id.dialog_list_select_radio_group)
        val confirmButton = dialog?.findViewById<Button>(R.id.dialog_list_select_btn_save)
        val scrollView = dialog?.findViewById<ScrollView>(R.id.dialog_list_select_scroll_view)
        lists.forEach { data ->
            val radioButton = AppCompatRadioButton(context)
            val radioLayParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Sets 16dp side margins and an 8dp top margin, converted to pixels for the current
            // screen density.
            radioLayParams.setMargins(DimensionConverter.dpToPx(context, 16f), DimensionConverter.dpToPx(context, 8f), DimensionConverter.dpToPx(context, 16f), 0)
            radioButton.setPadding(DimensionConverter.dpToPx(context, 8f), 0, DimensionConverter.dpToPx(context, 8f), 0)
            radioButton.layoutParams = radioLayParams
            radioButton.textSize = 22f
            radioButton.text = data.keyName
            radioButton.id = data.id
            radioButton.buttonTintList = ColorStateList.valueOf(MaterialColors.getColor(context, R.attr.colorPrimary, Color.GRAY))
            // The preselected entry is matched by keyName, not by id.
            if (data.keyName == selectedData?.keyName){
                radioButton.isChecked = true
            }
            radioGroup?.addView(radioButton)
        }
        if (radioGroup!=null){
            // The dialog is shown whenever there are lists; with no match nothing is checked.
            if (radioGroup.childCount>0){
                // Scrolls only after layout, when the checked button's top is measured. The
                // listener removes itself, so it runs once. With nothing checked the lookup
                // returns null and the scroll distance is 0.
                radioGroup.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        val selectedRadioButton   = dialog?.findViewById<AppCompatRadioButton>(radioGroup.checkedRadioButtonId)
                        scrollView?.smoothScrollBy(0,selectedRadioButton?.top ?: 0)
                        radioGroup.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
                confirmButton?.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Saves the checked button's id as the list id in preferences and reloads
                        // that list; with nothing checked only the dismiss happens.
                        for (i in 0 until radioGroup.childCount){
                            val radioButtonX = radioGroup.getChildAt(i) as AppCompatRadioButton
                            if (radioButtonX.isChecked){
                                preferences.listDataPositionID = radioButtonX.id
                                refreshSelectedList()
                            }
                        }
                        dialog?.dismiss()
                    }
                })
                dialog?.show()
            }
        }
    }

    /**
     * Dialog result
     */
    private fun showResultDialog(result: String?) {
        val context = mContext
        // Replaces the shared dialog reference, so later dismiss calls act on this result dialog.
        dialog = Dialog(context, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_circle_result)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        val showResultTxt = dialog?.findViewById<TextView>(R.id.dialog_circle_txt_result)
        val confirmButton = dialog?.findViewById<Button>(R.id.dialog_circle_result_btn_confirm)
        showResultTxt?.text = result
        // Storing the result here also makes the share button visible.
        setLastResult(result)
        confirmButton?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                dialog?.dismiss()
            }
        })
        dialog?.show()
    }

    /**
     * A null result clears lastResult and hides share with INVISIBLE, which keeps its layout
     * space.
     */
    private fun setLastResult(result: String?){
        if (result != null){
            lastResult = result
            shareButton.visibility = View.VISIBLE
        }else{
            lastResult = ""
            shareButton.visibility = View.INVISIBLE
        }
    }

    /**
     * With no data, play becomes INVISIBLE and keeps its space, while the default-check button is
     * GONE and gives up its space.
     */
    private fun updateVisibility(hasData:Boolean){
        if (hasData){
            noDataLayout.visibility = View.INVISIBLE
            playButton.visibility = View.VISIBLE
            defaultCheckButton.visibility = View.VISIBLE
        }else{
            noDataLayout.visibility = View.VISIBLE
            playButton.visibility = View.INVISIBLE
            defaultCheckButton.visibility = View.GONE
        }
    }

    private fun initData(){
        observeViewModel()
    }

    private fun setListeners(){
        playButton.setOnClickListener(clickListener)
        shareButton.setOnClickListener(clickListener)
        backButton.setOnClickListener(clickListener)
        editListButton.setOnClickListener(clickListener)
        defaultCheckButton.setOnClickListener(clickListener)
        circleView.setCircleCallback(circleCallback)
    }

    /**
     * Resets to the empty state first: no result and the no-data layout. It then asks for the list
     * whose id is saved in preferences, so the item observer replaces that state once data
     * arrives.
     */
    private fun setupInitialState(){
        setLastResult(null)
        updateVisibility(false)
        viewModel.loadItem(preferences.listDataPositionID)
        reloadBannerAd(adView)
    }

    /**
     * Registers the observers, sets the initial state and loads, then attaches the click and wheel
     * listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        setupInitialState()
        setListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mainCallback = context as PurchaseView
        }catch (e: ClassCastException){
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_wheel_pick, container, false)
        return rootView
    }

    /**
     * refresh latest selected list
     */
    fun refreshSelectedList(){
        setLastResult(null)
        viewModel.loadItem(preferences.listDataPositionID)
    }

    companion object {
        /**
         * Stores isTablet in the arguments under WHEEL_PAGE_OBJ_KEY.
         */
        fun newInstance(isTablet: Boolean): WheelPickFragment {
            return WheelPickFragment().apply {
                arguments = bundleOf("WHEEL_PAGE_OBJ_KEY" to isTablet)
            }
        }
    }
}
