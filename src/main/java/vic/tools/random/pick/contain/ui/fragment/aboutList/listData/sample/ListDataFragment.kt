/*
 * Shows a screen of sample list templates and lets the user save one as a new list. Each
 * template's items are drawn as wrapped rows of tag labels inside its own area. Tapping a template
 * opens a dialog with a pre-filled name, and Create sends the template's items, as a JSON array
 * string, to ListAddViewModel.addList. The result comes back through resultLiveData: a nonzero
 * status keeps the dialog open, and status 0 refreshes the host's list pages and pops this
 * fragment. The host activity must implement PurchaseView, and the view setup runs in the order
 * initViews, initAutoAreas, setClickListeners from onViewCreated.
 */
package vic.tools.random.pick.contain.ui.fragment.aboutList.listData.sample

import android.os.Bundle
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdView
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.mvvm.viewmodel.listAdd.ListAddViewModel
import vic.tools.random.pick.contain.mvvm.viewmodel.listAdd.ListAddViewResultItem
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.DimensionUtils
import vic.tools.random.pick.util.SingleClickListener

class ListDataFragment : BaseAdFragment() {

    /**
     * Host activity cast in onAttach. It receives the gated bonus-list request and the
     * refreshListPages call after a successful save.
     */
    private lateinit var mainCallback: PurchaseView

    private lateinit var rootView: View

    /**
     * Each lazy view is looked up once, on first read, and then cached. The first reads happen
     * from onViewCreated onward, when view is already set.
     */
    private val dataBackButton: FrameLayout? by lazy {
        view?.findViewById<FrameLayout>(R.id.sample_list_data_lay_btn_back)
    }
    private val dataBonusListButton: FrameLayout? by lazy {
        view?.findViewById<FrameLayout>(R.id.sample_list_data_lay_btn_bonus_list)
    }

    /**
     * Assigned in initViews. Only setAutoAreasVisible(true) reads it, to scroll down after
     * revealing the extra templates.
     */
    private lateinit var scrollView: ScrollView
    /**
     * Containers that fillArea clears and refills with rows of tags. The first six are filled when
     * the view is created; the last five are filled only in setAutoAreasVisible(true).
     */
    private val autoYesOrNoArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_yes_or_no_area)
    }
    private val autoBreakfastArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_breakfast_area)
    }
    private val autoDinnerArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_dinner_area)
    }
    private val autoEnglishArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_english_area)
    }
    private val autoZhuyinArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_zhuyin_area)
    }
    private val autoKoreanArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_korean_area)
    }
    private val autoTruthArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_truth_area)
    }
    private val autoColorAdjArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_color_adj_area)
    }
    private val autoKeywordsArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_keywords_area)
    }
    private val autoNameHasTheKeywordsArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_name_has_the_keywords_area)
    }
    private val autoSituationArea: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_auto_situation_area)
    }

    /**
     * Clickable template rows. Their view ids are what showCreateListDialog switches on to pick
     * the default name and item array.
     */
    private val btnYesOrNo: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_yes_or_no)
    }
    private val btnBreakfast: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_breakfast)
    }
    private val btnDinner: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_dinner)
    }
    private val btnEnglish: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_english)
    }
    private val btnZhuyin: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_zhuyin)
    }
    private val btnKorean: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_korean)
    }
    private val btnTruth: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_truth)
    }
    private val btnColorAdj: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_color_adj)
    }
    private val btnKeywords: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_keywords)
    }
    private val btnNameHasTheKeywords: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_name_has_the_keywords)
    }
    private val btnSituation: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.sample_list_lay_btn_situation)
    }

    /**
     * Koin-provided view model, created lazily on first access and scoped to this fragment.
     */
    private val listAddViewModel: ListAddViewModel by viewModel()

    /**
     * One shared listener for every button, dispatched by view id.
     */
    private val clickListener = object: SingleClickListener() {
        override fun onSingleClick(view: View) {
            when(view.id) {
                R.id.sample_list_data_lay_btn_back -> {
                    // POP_BACK_STACK_INCLUSIVE pops every back stack entry down to and including
                    // the one named FRG_TAG, which removes this screen.
                    parentFragmentManager.popBackStack(ListDataFragment.FRG_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
                R.id.sample_list_data_lay_btn_bonus_list -> {
                    // Without a network, the request is not sent and only a toast is shown.
                    if(keyboardHelper.isNetworkAvailable()) {
                        // The fragment tag and button id tell the host which screen and which
                        // action asked for the gated step.
                        mainCallback.requestGatedAction(ListDataFragment.FRG_TAG, R.id.sample_list_data_lay_btn_bonus_list)
                    } else {
                        val hint = getString(R.string.network_error_hint)
                        showToast(hint, true)
                    }
                }
                else -> {
                    // Every id not matched above, which is the eleven template rows, opens the
                    // create dialog with that row's id.
                    showCreateListDialog(view.id)
                }
            }
        }
    }

    /**
     * Builds a new dialog into the shared dialog field on every call. observeAddListResult later
     * looks up the name field and dismisses through that same field, so it always acts on the most
     * recent dialog. Create never dismisses the dialog itself; that happens only when the observer
     * sees status 0. Leave hides the keyboard and closes the dialog.
     */
    private fun showCreateListDialog(id: Int) {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_create_default_list)

        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A transparent window background lets the layout's own background and corners show. The
        // width spans the screen while the height wraps the content.
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Back presses and outside taps cannot close the dialog, so it ends only through Leave or
        // a successful save.
        dialog?.setCancelable(false)
        var btnCreate: Button? = dialog?.findViewById(R.id.dialog_create_def_list_btn_create)
        var btnLeave: Button? = dialog?.findViewById(R.id.dialog_create_def_list_btn_leave)
        var editListName: EditText? = dialog?.findViewById(R.id.dialog_create_def_list_edit_list_name)

        // Focus is requested first so the keyboard opens against the name field.
        editListName?.requestFocus()
        keyboardHelper.toggleKeyboard(editListName, true)

        // An id that matches no branch leaves a one-element array holding an empty string and an
        // empty name field.
        var defaultList = arrayOf("")
        when (id) {
            R.id.sample_list_lay_btn_yes_or_no -> {
                // append adds the template name to the empty field, so the cursor ends up after
                // it.
                editListName?.append(getString(R.string.sample_list_yes_or_no_name))
                defaultList =
                    mContext.resources.getStringArray(R.array.yes_or_no_default_list)
            }
            R.id.sample_list_lay_btn_breakfast -> {
                editListName?.append(getString(R.string.sample_list_breakfast_name))
                defaultList =
                    mContext.resources.getStringArray(R.array.breakfast_default_list)
            }
            R.id.sample_list_lay_btn_dinner -> {
                editListName?.append(getString(R.string.sample_list_dinner_name))
                defaultList =
                    mContext.resources.getStringArray(R.array.dinner_default_list)
            }
            R.id.sample_list_lay_btn_english -> {
                editListName?.append(getString(R.string.sample_list_english_name))
                defaultList =
                    mContext.resources.getStringArray(R.array.english_default_list)
            }
            R.id.sample_list_lay_btn_zhuyin -> {
                editListName?.append(getString(R.string.sample_list_chinese_zhuyin_name))
                defaultList =
                    mContext.resources.getStringArray(R.array.zhuyin_default_list)
            }
            R.id.sample_list_lay_btn_korean -> {
                editListName?.append(getString(R.string.sample_list_korean_name))
                defaultList =
                    mContext.resources.getStringArray(R.array.korean_default_list)
            }
            R.id.sample_list_lay_btn_truth -> {
                editListName?.append(getString(R.string.sample_list_truth_name))
                defaultList =
                    mContext.resources.getStringArray(R.array.truth_default_list)
            }
            R.id.sample_list_lay_btn_color_adj -> {
                editListName?.append(getString(R.string.sample_list_color_adj))
                defaultList =
                    mContext.resources.getStringArray(R.array.color_adj_default_list)
            }
            R.id.sample_list_lay_btn_keywords -> {
                editListName?.append(getString(R.string.sample_list_game_keywords))
                defaultList =
                    mContext.resources.getStringArray(R.array.game_keywords_default_list)
            }
            R.id.sample_list_lay_btn_name_has_the_keywords -> {
                editListName?.append(getString(R.string.sample_list_game_name_has_the_keywords))
                defaultList =
                    mContext.resources.getStringArray(R.array.game_name_has_keywords_default_list)
            }
            R.id.sample_list_lay_btn_situation -> {
                editListName?.append(getString(R.string.sample_list_game_situation))
                defaultList =
                    mContext.resources.getStringArray(R.array.game_situation_default_list)
            }
        }

        // The listeners capture defaultList and editListName from this call, so each dialog saves
        // its own template.
        btnCreate?.let {
            btnCreate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val listName = editListName?.text.toString()
                    // Only an exactly empty name is rejected; a name of spaces passes through to
                    // addList.
                    if (listName == "") {
                        val msg = getString(R.string.list_add_title_empty)
                        showToast(msg, true)
                    } else {
                        // Each template item becomes one JSON string element; for example, items A
                        // and B are stored as ["A","B"].
                        val jsonArray = JSONArray()
                        for (str in defaultList) {
                            jsonArray.put(str)
                        }
                        val listData = jsonArray.toString()
                        // The current time in milliseconds is the third argument. The outcome
                        // arrives asynchronously in observeAddListResult rather than from this
                        // call.
                        listAddViewModel.addList(listName, listData, System.currentTimeMillis())
                    }
                }

            })
        }

        btnLeave?.let {
            btnLeave.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The keyboard is hidden before dismissing, since the name field still holds
                    // focus.
                    keyboardHelper.toggleKeyboard(editListName, false)
                    dialog?.dismiss()
                }

            })
        }

        dialog?.show()
    }

    /**
     * Only the five extra template buttons are toggled here. The true branch also fills their five
     * areas and scrolls down, while the false branch just hides the buttons and leaves any tags
     * already added.
     */
    private fun setAutoAreasVisible(visible: Boolean) {
        if(visible) {
            val visibility = View.VISIBLE
            btnKeywords?.visibility = visibility
            btnNameHasTheKeywords?.visibility = visibility
            btnSituation?.visibility = visibility
            //truth, color adj
            btnTruth?.visibility = visibility
            btnColorAdj?.visibility = visibility

            var defaultList: ArrayList<String>
            //keywords
            defaultList =
                mContext.resources.getStringArray(R.array.game_keywords_default_list).toCollection(
                    ArrayList()
                )
            // An area that has not been measured yet (width 0) is filled only after the next
            // layout pass, through fillAreaWhenLaidOut.
            fillAreaWhenLaidOut(autoKeywordsArea, defaultList)
            //name has the keywords
            defaultList =
                mContext.resources.getStringArray(R.array.game_name_has_keywords_default_list)
                    .toCollection(ArrayList())
            fillAreaWhenLaidOut(autoNameHasTheKeywordsArea, defaultList)
            //truth, color adj
            defaultList =
                mContext.resources.getStringArray(R.array.truth_default_list)
                    .toCollection(ArrayList())
            fillAreaWhenLaidOut(autoTruthArea, defaultList)
            defaultList =
                mContext.resources.getStringArray(R.array.color_adj_default_list)
                    .toCollection(ArrayList())
            fillAreaWhenLaidOut(autoColorAdjArea, defaultList)
            //situations
            defaultList =
                mContext.resources.getStringArray(R.array.game_situation_default_list)
                    .toCollection(ArrayList())
            fillAreaWhenLaidOut(autoSituationArea, defaultList)

            // The 300 ms delay gives the newly visible rows time to lay out before scrolling. The
            // target y is the scroll view's own bottom coordinate in its parent.
            scrollView.postDelayed({
                scrollView.smoothScrollTo(0, scrollView.bottom)
            }, 300)
        } else {
            val visibility = View.GONE
            btnKeywords?.visibility = visibility
            btnNameHasTheKeywords?.visibility = visibility
            btnSituation?.visibility = visibility
            //truth, color adj
            btnTruth?.visibility = visibility
            btnColorAdj?.visibility = visibility
        }
    }

    /**
     * The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and must
     * be registered only after the view exists. A null value would throw at the !! check. A
     * nonzero status shows the duplicate-name toast and leaves the dialog open so the name can be
     * changed.
     */
    private fun observeAddListResult() {
        listAddViewModel.resultLiveData.observe(viewLifecycleOwner, object: Observer<ListAddViewResultItem> {
            override fun onChanged(t: ListAddViewResultItem?) {
                val item = t!!
                if (item.status != 0) {
                    val hint = getString(R.string.list_add_add_same_key_title)
                    showToast(hint, true)
                } else {
                    // This assumes the dialog field still holds the dialog that sent the request,
                    // since its name field is looked up through it and cast to EditText.
                    keyboardHelper.toggleKeyboard(
                        dialog?.findViewById<View>(R.id.dialog_create_def_list_edit_list_name) as EditText,
                        false
                    )

                    val hint = getString(R.string.list_add_list_data_store_success)
                    showToast(hint, true)

                    // The list pages are refreshed before this screen is popped, so the new list
                    // is already there when the user returns.
                    mainCallback.refreshListPages()

                    dialog?.dismiss()
                    parentFragmentManager.popBackStack(ListDataFragment.FRG_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        })
    }

    /**
     * Must run inside onViewCreated, because observeAddListResult needs viewLifecycleOwner.
     */
    private fun initViews() {
        scrollView = rootView.findViewById(R.id.sample_list_data_scroll_view)

        observeAddListResult()
    }

    /**
     * Every button shares clickListener. The five extra template buttons get listeners even while
     * hidden, so they work as soon as they are shown.
     */
    private fun setClickListeners() {
        dataBackButton?.setOnClickListener(clickListener)
        dataBonusListButton?.setOnClickListener(clickListener)

        btnYesOrNo?.setOnClickListener(clickListener)
        btnBreakfast?.setOnClickListener(clickListener)
        btnDinner?.setOnClickListener(clickListener)
        btnEnglish?.setOnClickListener(clickListener)
        btnKorean?.setOnClickListener(clickListener)
        btnTruth?.setOnClickListener(clickListener)
        btnColorAdj?.setOnClickListener(clickListener)
        btnZhuyin?.setOnClickListener(clickListener)
        btnKeywords?.setOnClickListener(clickListener)
        btnNameHasTheKeywords?.setOnClickListener(clickListener)
        btnSituation?.setOnClickListener(clickListener)
    }

    /**
     * Fills the six always-visible areas, loads the banner ad, and then hides the five extra
     * template buttons, which stay hidden until showAutoAreas is called.
     */
    private fun initAutoAreas() {
        var defaultList: ArrayList<String> =
            mContext.resources.getStringArray(R.array.yes_or_no_default_list).toCollection(
                ArrayList()
            )
        fillAreaWhenLaidOut(autoYesOrNoArea, defaultList)

        defaultList =
            mContext.resources.getStringArray(R.array.breakfast_default_list).toCollection(
                ArrayList()
            )
        fillAreaWhenLaidOut(autoBreakfastArea, defaultList)

        defaultList =
            mContext.resources.getStringArray(R.array.dinner_default_list).toCollection(
                ArrayList()
            )
        fillAreaWhenLaidOut(autoDinnerArea, defaultList)

        defaultList =
            mContext.resources.getStringArray(R.array.english_default_list).toCollection(
                ArrayList()
            )
        fillAreaWhenLaidOut(autoEnglishArea, defaultList)

        defaultList =
            mContext.resources.getStringArray(R.array.zhuyin_default_list).toCollection(
                ArrayList()
            )
        fillAreaWhenLaidOut(autoZhuyinArea, defaultList)

        defaultList =
            mContext.resources.getStringArray(R.array.korean_default_list).toCollection(
                ArrayList()
            )
        fillAreaWhenLaidOut(autoKoreanArea, defaultList)

        //ad initialize
        val adView = rootView.findViewById<AdView>(R.id.sample_list_data_adView)
        // loadBannerAd comes from BaseAdFragment and receives this layout's AdView.
        loadBannerAd(adView)

        //areas visibility
        setAutoAreasVisible(false)
    }

    /**
     * Public entry point that reveals and fills the five extra templates.
     */
    fun showAutoAreas() {
        setAutoAreasVisible(true)
    }

    // Waits for the area to be measured before filling it, since the row wrapping needs its width.
    private fun fillAreaWhenLaidOut(linearLayout: LinearLayout?, strList: ArrayList<String>) {
        // A null area is skipped without any effect.
        if(linearLayout != null) {
            // A width of 0 means the area has not been measured yet. Because the row wrapping
            // compares tag widths against this width, filling waits for the next global layout. If
            // the width is still 0 then, every tag after the first overflows and gets its own row.
            if(linearLayout.width == 0) {
                val vto = linearLayout.viewTreeObserver
                vto?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener is removed first so it runs only once. Later layout passes,
                        // including the one caused by adding tags, would otherwise refill the area
                        // again.
                        linearLayout.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        fillArea(linearLayout, strList)
                    }
                })
            } else {
                fillArea(linearLayout, strList)
            }
        }
    }

    // Adds a tag per string, starting a new row whenever the next tag would overflow the area's width.
    private fun fillArea(linearLayout: LinearLayout, strList: ArrayList<String>) {
        // Clearing first means a repeated fill, such as each call to setAutoAreasVisible(true),
        // replaces the tags instead of duplicating them.
        linearLayout.removeAllViews()

        val parentWidth = linearLayout.width

        var layRow: LinearLayout = createRow(false)
        var rowOccupiedWidth = 0
        // Sums the 4dp start margins of every non-first tag in the current row, so the width
        // estimate includes the gaps.
        var rowGapWidth = 0
        for(str in strList) {
            val isRowEmpty = (rowOccupiedWidth == 0)
            var tvTag: TextView = if(!isRowEmpty) {
                // This is the same 4dp that createTag uses as marginStart, so the estimate matches
                // the real layout.
                val gap = DimensionUtils.dpToPx(mContext, 4F)
                rowGapWidth += gap
                createTag(str, false)
            } else {
                createTag(str, true)
            }
            // Tags are measured unconstrained, which gives their natural single-line width
            // including padding.
            tvTag.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // For example, with parentWidth 300 px, an 8 px gap and tags 120, 100 and 90 px wide:
            // the first tag gives 120, and the second gives 120+100+8=228, which still fits. The
            // third gives 220+90+16=326, which is over 300, so it starts a new row.
            val estRowWidth = rowOccupiedWidth + tvTag.measuredWidth + rowGapWidth
            // A tag wider than the whole area stays alone in the empty row it starts.
            if(estRowWidth > parentWidth && !isRowEmpty) {
                linearLayout.addView(layRow)
                layRow = createRow(true)
                // The tag is recreated as a first tag so it has no start margin in its new row. It
                // is measured again so that rowOccupiedWidth gets its width.
                tvTag = createTag(str, true)
                tvTag.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                rowOccupiedWidth = 0
                rowGapWidth = 0
            }
            layRow.addView(tvTag)
            rowOccupiedWidth += tvTag.measuredWidth
        }
        // The last row is added after the loop. An empty list still adds one empty row.
        linearLayout.addView(layRow)
    }

    /**
     * Rows after the first get a 6dp top margin to space them vertically. Every row fills the
     * area's width and lays its tags out horizontally.
     */
    private fun createRow(addTopMargin: Boolean): LinearLayout {
        var rowParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        if(addTopMargin) {
            val topMargin = DimensionUtils.dpToPx(mContext, 6F)
            rowParams.setMargins(0, topMargin, 0, 0)
        }

        val layRow = LinearLayout(mContext)
        layRow.layoutParams = rowParams
        layRow.orientation = LinearLayout.HORIZONTAL

        return layRow
    }

    /**
     * Builds one tag label: white 12sp text (setTextSize with a float is in scaled pixels) on the
     * blue input background, with 6dp padding on all sides. Only non-first tags get the 4dp start
     * margin.
     */
    private fun createTag(str: String, isFirst: Boolean): TextView {
        var tvTag = TextView(mContext)

        val tagParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        if(!isFirst) {
            val gap = DimensionUtils.dpToPx(mContext, 4F)
            tagParams.marginStart = gap
        }

        tvTag.layoutParams = tagParams

        // The font family name is read from a string resource and created in normal style.
        val tfRegular = Typeface.create(getString(R.string.roboto_regular), Typeface.NORMAL)
        tvTag.textSize = 12f

        tvTag.background = ContextCompat.getDrawable(mContext, R.drawable.custom_input_blue_bk)
        val tagInnerPadding = DimensionUtils.dpToPx(mContext, 6F)
        tvTag.setPadding(tagInnerPadding, tagInnerPadding, tagInnerPadding, tagInnerPadding)
        tvTag.typeface = tfRegular
        tvTag.text = str
        tvTag.setTextColor(ContextCompat.getColor(mContext, R.color.white))

        return tvTag
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement PurchaseView fails right away here, with the context
            // named in the message.
            mainCallback = context as PurchaseView
        } catch (e : ClassCastException) {
            throw ClassCastException(context.toString() + " must implement MainCallback")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initAutoAreas()
        setClickListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_sample_list_data, container, false)
        return rootView
    }

    companion object {
        /**
         * Stores the given boolean in the arguments under KEY_SAMPLE_LIST_DATA_OBJ.
         */
        fun newInstance(sampleListDataObj: Boolean): ListDataFragment {
            val fragment = ListDataFragment()
            val argsBundle =
                bundleOf(ListDataFragment.KEY_SAMPLE_LIST_DATA_OBJ to sampleListDataObj)
            fragment.arguments = argsBundle
            return fragment
        }

        const val KEY_SAMPLE_LIST_DATA_OBJ = "SAMPLE_LIST_DATA_OBJ_KEY"

        /**
         * Used as the back stack name that the back button and a successful save pop to, and as
         * the identifier passed with the gated bonus-list request.
         */
        const val FRG_TAG = "FRG_SAMPLE_LIST_DATA_TAG"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the keyboard for whichever view in the activity has focus when this fragment is
        // destroyed.
        keyboardHelper.toggleKeyboard(activity?.currentFocus, false)
    }

}
