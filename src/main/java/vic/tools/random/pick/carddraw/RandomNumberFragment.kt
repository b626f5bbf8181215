/*
 * Lets the user set a minimum, a maximum, a target count and a repeat flag, all kept in
 * preferences, then draws numbers in that range and shows them as a grid of square tiles with a
 * rolling-number animation. With repeats on, the tiles are built at once and each tile picks its
 * own final number when its animation ends. With repeats off, the view model is asked for the
 * values. Its texts observer fills resultList and builds the tiles, and each tile's animation end
 * takes the next value from that list. readyToPlay blocks a new no-repeat request until that list
 * has been used up. refresh() reloads preferences into the fields and labels, and every settings
 * change writes preferences first and then calls it.
 */
package vic.tools.random.pick.carddraw

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.getViewModel
import vic.tools.random.pick.R
import vic.tools.random.pick.viewmodel.text.TextViewModel
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.DimensionUtils
import vic.tools.random.pick.util.SingleClickListener
import vic.tools.random.pick.contain.ui.activity.PurchaseView

/**
 * Needs a host that implements PurchaseView, which onAttach checks. The view is inflated into
 * mView by onCreateView and wired up in onViewCreated.
 */
class RandomNumberFragment : BaseAdFragment() {

    // object
    private val viewModel: TextViewModel by lazy { getViewModel() }

    // view
    private lateinit var mView: View
    /**
     * Assigned in initViews, so animateMotion can only run after onViewCreated.
     */
    private lateinit var wMotionLayout: MotionLayout
    /**
     * Set from the host context in onAttach. It is used to count plays and to drive the refresh
     * indicator while the view model loads.
     */
    private lateinit var mMainCallback: PurchaseView
    /**
     * Each of these lookups resolves on first use through requireView(), so it can only be touched
     * once the fragment's view exists.
     */
    private val backArea  by lazy      { requireView().findViewById<FrameLayout>(R.id.random_number_lay_btn_back) }
    private val minArea  by lazy       { requireView().findViewById<FrameLayout>(R.id.random_number_lay_btn_min_area) }
    private val maxArea  by lazy       { requireView().findViewById<FrameLayout>(R.id.random_number_lay_btn_max_area) }
    private val targetCountArea  by lazy { requireView().findViewById<FrameLayout>(R.id.random_number_lay_btn_target_count_area) }
    private val copyArea  by lazy      { requireView().findViewById<FrameLayout>(R.id.random_number_lay_btn_copy) }
    private val repeatArea  by lazy { requireView().findViewById<FrameLayout>(R.id.random_number_lay_btn_repeat_area) }
    private val resultArea  by lazy { requireView().findViewById<LinearLayout>(R.id.random_number_lay_show_result_area) }
    private val minValueText  by lazy { requireView().findViewById<TextView>(R.id.random_number_txt_min_value) }
    private val maxValueText  by lazy { requireView().findViewById<TextView>(R.id.random_number_txt_max_value) }
    private val targetCountText  by lazy { requireView().findViewById<TextView>(R.id.random_number_txt_target_count_value) }
    private val playButton  by lazy { requireView().findViewById<FloatingActionButton>(R.id.random_number_fab_btn_play) }
    private val shareButton  by lazy { requireView().findViewById<FloatingActionButton>(R.id.random_number_fab_btn_share) }
    private val repeatCheckBox  by lazy { requireView().findViewById<AppCompatCheckBox>(R.id.random_number_checkbox_repeat) }
    private val adView  by lazy { requireView().findViewById<AdView>(R.id.random_num_adView) }

    // variable
    private var minNumber: Int = 0
    /**
     * minNumber, maxNumber, targetCount and repeatEnabled copy the preference values, and only
     * refresh() reloads them. Dialogs change the preferences, not these fields.
     */
    private var maxNumber: Int = 0
    private var targetCount: Int = 0
    private var repeatEnabled: Boolean = true
    /**
     * False from the moment a no-repeat draw is requested until the tiles have used up every value
     * in resultList.
     */
    private var readyToPlay: Boolean = true
    /**
     * Holds the view model's values, which the tile animations remove from the front as each one
     * ends.
     */
    private var resultList : ArrayList<String> = arrayListOf()

    // companion
    companion object {
        // Puts the isInit flag into the fragment's arguments under that key.
        fun newInstance(isInit: Boolean): RandomNumberFragment {
            return RandomNumberFragment().apply {
                arguments = bundleOf("WHEEL_PAGE_OBJ_KEY" to isInit)
            }
        }
    }

    // 綁定監聽器
    private fun bindClickListeners() {
        // 綁定事件
        playButton.setOnClickListener(clickListener)
        // Every control shares one listener, which picks the action from the view id.
        shareButton.setOnClickListener(clickListener)
        backArea.setOnClickListener(clickListener)
        minArea.setOnClickListener(clickListener)
        maxArea.setOnClickListener(clickListener)
        copyArea.setOnClickListener(clickListener)
        repeatArea.setOnClickListener(clickListener)
        targetCountArea.setOnClickListener(clickListener)
    }

    // 頁面初始化
    private fun initViews() {
        // The title bar include is the MotionLayout that animateMotion drives. observeViewModel
        // uses viewLifecycleOwner, so it must run once the view is created.
        wMotionLayout = mView.findViewById(R.id.random_number_include_title_bar)
        observeViewModel()
    }

    // 頁面資訊顯示
    private fun setupContent() {
        // 讀取偏好並回填介面
        refresh()
        // 設定 Banner 廣告
        reloadBannerAd(adView)
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
     */
    private fun setShareButtonVisible(isShow: Boolean){
        if(isShow){
            shareButton.visibility = View.VISIBLE
        } else {
            shareButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Reloads all four settings, clamps the count for no-repeat mode, then updates the labels and
     * checkbox and hides share until the next draw finishes. For example, with min 1, max 5,
     * repeats off and a stored count of 8, only 5 distinct values exist, so the count becomes 5.
     */
    private fun refresh(){
        // 重新載入偏好資料
        repeatEnabled = preferences.numberIsRepeat
        maxNumber = preferences.maxValue
        minNumber = preferences.minValue
        targetCount = preferences.targetCountValue

        // 不允許重複且 目標數量 > 所有可抽之數量
        if(!repeatEnabled && targetCount > maxNumber - minNumber + 1){
            // 設定為相符合之數量
            val availableCount =  maxNumber - minNumber + 1
            // The clamped count is written back, so the preference also stays in range for later
            // reads.
            preferences.targetCountValue = availableCount
            targetCount = preferences.targetCountValue
        }

        minValueText.text = minNumber.toString()
        maxValueText.text = maxNumber.toString()
        targetCountText.text = targetCount.toString()
        repeatCheckBox.isChecked = repeatEnabled
        setShareButtonVisible(false)
    }

    // 設定監聽器
    private val clickListener = object : SingleClickListener() {
        // Each branch handles one control; the play branch behaves differently depending on the
        // repeat flag.
        override fun onSingleClick(v: View) {
            when (v.id) {
                // Pops the back stack up to and including the entry with this tag, which closes
                // this screen.
                R.id.random_number_lay_btn_back -> parentFragmentManager.popBackStack(
                    "FRG_RANDOM_NUMBER_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                R.id.random_number_lay_btn_min_area -> {
                    showMinMaxDialog(isMin = true)
                }
                R.id.random_number_lay_btn_target_count_area -> {
                    showTargetCountDialog()
                }
                R.id.random_number_lay_btn_max_area -> {
                    showMinMaxDialog(isMin = false)
                }
                R.id.random_number_fab_btn_play -> {
                    // This call comes before the readyToPlay check, so a no-repeat press that is
                    // then ignored still reaches it.
                    mMainCallback.countDailyPlay()

                    if(repeatEnabled){
                        // Repeat mode builds the tiles right away with targetCount tiles. Their
                        // values are picked randomly when each animation ends.
                        showResults(layout = resultArea, count = targetCount, repeat = repeatEnabled)
                    } else {
                        // While an earlier no-repeat draw is still pending, the press returns
                        // before hiding share or moving the title bar.
                        if(!readyToPlay){
                            return
                        }

                        // The values arrive later through the texts observer, which then calls
                        // showResults with the size of the returned list.
                        viewModel.generateTexts(
                            start = minNumber, end = maxNumber, count = targetCount
                        )

                        readyToPlay = false
                    }
                    setShareButtonVisible(false)
                    // Passing false moves the title bar MotionLayout to its end state.
                    animateMotion(false)
                }
                R.id.random_number_fab_btn_share -> {
                    shareResultsOf(layout = resultArea)
                }
                R.id.random_number_lay_btn_repeat_area -> {
                    // 儲存資訊後，重新設置畫面
                    preferences.numberIsRepeat = !repeatEnabled
                    refresh()
                }
                R.id.random_number_lay_btn_copy ->{
                    copyResults(layout = resultArea)
                }
            }
        }
    }

    /**
     * Walks each row and then each tile in display order. Every child must be a LinearLayout row
     * of TextViews, as showResults builds them. The texts are copied as a JSON array string such
     * as ["3","7"].
     */
    private fun copyResults(layout: LinearLayout) {
        val childCount = layout.childCount
        // json for copy
        val jsonArray = JSONArray()
        // collect result texts
        for (i in 0 until childCount) {
            val row = layout.getChildAt(i) as LinearLayout
            val rowCount = row.childCount
            for(j in 0 until rowCount){
                val txtView = row.getChildAt(j) as TextView
                jsonArray.put(txtView.text)
            }
        }

        // 複製
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The same string serves as the clip label and the toast text. The toast is shown before
        // the clip is set.
        val clip = ClipData.newPlainText(getString(R.string.random_result_copy), jsonArray.toString())
        // toast 訊息
        showToast(str = getString(R.string.random_result_copy), ifLong = true)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Collects the tiles the same way copyResults does, and shares only when at least one tile
     * exists.
     */
    private fun shareResultsOf(layout: LinearLayout) {
        val childCount = layout.childCount
        // json for share
        val jsonArray = JSONArray()
        // collect result texts
        for (i in 0 until childCount) {
            val row = layout.getChildAt(i) as LinearLayout
            val rowCount = row.childCount
            for(j in 0 until rowCount){
                val txtView = row.getChildAt(j) as TextView
                jsonArray.put(txtView.text)
            }
        }

        if(jsonArray.length() > 0) {
            // getString fills the share template with the current min, max, count and the JSON
            // array of results.
            val formatString = String.format(
                getString(
                    R.string.share_fun_random_num_text_contain,
                    minNumber, maxNumber, targetCount,
                    jsonArray.toString()

                )
            )
            keyboardHelper.shareText(formatString)
        }
    }

    /**
     * Replaces the shared dialog field with a new dialog, and one layout serves both bounds.
     * append() prefills the current bound and leaves the cursor after it.
     */
    private fun showMinMaxDialog(isMin: Boolean){

        dialog = Dialog(mContext, R.style.PauseDialog).apply {
            setContentView(R.layout.custom_dialog_set_random_number)
            window?.apply {
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                setBackgroundDrawable(colorDrawable)
                setGravity(Gravity.CENTER)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        val title = dialog?.findViewById<TextView>(R.id.dialog_set_number_txt_title)
        val editText = dialog?.findViewById<EditText>(R.id.dialog_set_number_edit_value)
        val saveButton = dialog?.findViewById<Button>(R.id.dialog_set_number_btn_save)
        val clearButton = dialog?.findViewById<ImageView>(R.id.dialog_set_number_img_btn_clear_edit)

        if(isMin){
            title?.text = getString(R.string.random_minimum_number)
            editText?.append(minNumber.toString())
        } else {
            title?.text = getString(R.string.random_maximum_number)
            editText?.append(maxNumber.toString())
        }

        clearButton?.setOnClickListener {
            editText?.text?.clear()
        }

        saveButton?.setOnClickListener {

            // Empty input, a lone sign and a value beyond Int range are rejected here.
            if(editText?.text.toString().toIntOrNull() == null){
                val errorMessage = getString(R.string.dialog_error_null_messages)
                showToast(str = errorMessage, ifLong = true)
                return@setOnClickListener
            }

            // Keeps min ≤ max by moving the other bound. For example, setting min to 10 while max
            // is 5 also makes max 10, so the range becomes 10..10.
            if(isMin){
                preferences.minValue = editText?.text.toString().toInt()
                if(preferences.minValue > preferences.maxValue){
                    preferences.maxValue = preferences.minValue
                }
            } else {
                preferences.maxValue = editText?.text.toString().toInt()
                if(preferences.maxValue < preferences.minValue){
                    preferences.minValue = preferences.maxValue
                }
            }

            // 儲存資訊後，重新設置畫面
            refresh()

            dialog?.dismiss()
        }
        dialog?.show()
    }

    /**
     * Edits the target count in a dialog built the same way as the min/max one, stored in the same
     * dialog field.
     */
    private fun showTargetCountDialog(){
        dialog = Dialog(mContext, R.style.PauseDialog).apply {
            setContentView(R.layout.custom_dialog_set_traget_count)
            window?.apply {
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                setBackgroundDrawable(colorDrawable)
                setGravity(Gravity.CENTER)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        val editText = dialog?.findViewById<EditText>(R.id.dialog_set_target_count_edit_value)
        val saveButton = dialog?.findViewById<Button>(R.id.dialog_set_target_count_btn_save)
        val clearButton = dialog?.findViewById<ImageView>(R.id.dialog_set_target_count_img_btn_clear_edit)

        editText?.append(targetCount.toString())

        clearButton?.setOnClickListener {
            editText?.text?.clear()
        }

        saveButton?.setOnClickListener {
            // Rejects empty input, text that is not a number and a count below one. The upper limit
            // is applied by refresh() when repeats are off.
            if((editText?.text.toString().toIntOrNull() ?: 0) <= 0){
                val errorMessage = getString(R.string.dialog_error_null_messages)
                showToast(str = errorMessage, ifLong = true)
                return@setOnClickListener
            }

            // The value saved here can still be lowered by the clamp in the refresh() call that
            // follows.
            preferences.targetCountValue = editText?.text.toString().toInt()
            // 儲存資訊後，重新設置畫面
            refresh()
            dialog?.dismiss()
        }
        dialog?.show()
    }

    // 動畫播放
    private fun animateMotion(isAnimate: Boolean){
        if(isAnimate){
            wMotionLayout.transitionToStart()
        } else {
            wMotionLayout.transitionToEnd()
        }
    }

    /**
     * Both observers are tied to the view lifecycle, so they stop when the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel.texts.observe(viewLifecycleOwner, Observer { it ->
            resultList.clear()
            // The emitted list becomes the queue that animateText drains, one item per tile.
            resultList = it
            // The tile count comes from the emitted list's size, not from targetCount.
            showResults(layout = resultArea, count = resultList.size, repeat = repeatEnabled)
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // The loading state drives the host's refresh indicator.
            mMainCallback.setRefreshing(it)
        })
    }

    /**
     * Fills rows of three tiles, and the row holding the final tiles gets a bottom margin. With 7
     * tiles, row one closes at c=3 (4 left, so a normal row follows). The row closes at c=6 (1
     * left, so a last row follows), and tile 7 sits in that last row, which is added after the
     * loop. With 6 tiles, the last row is added empty. With 1 or 2 tiles, no row closes in the
     * loop, so the single row has no bottom margin.
     */
    private fun showResults(layout: LinearLayout, count: Int, repeat: Boolean){
        // clear all result view
        layout.removeAllViews()

        // The first row is always created without the bottom margin.
        var tmpLayout = createRow(isLastRow = false)

        // Pixels divided by density gives the screen width in dp.
        val screenWidth = DimensionUtils.getScreenWidth() / DimensionUtils.getDensity()

        (1..count).forEach { c ->
            // create text view item
            val item = createResultView(resultCount = count, screenWidth)
            // set text view item
            tmpLayout.addView(item)

            // set to layout
            if(count > 2 && c % 3 == 0){
                // A row is closed only after every third tile, and only when there are more than 2
                // tiles.
                layout.addView(tmpLayout)
                tmpLayout = if((count - c) < 3){
                    // start the last row
                    createRow(isLastRow = true)
                } else {
                    // start a new row
                    createRow(isLastRow = false)
                }
            }
        }

        // add the last row to layout
        layout.addView(tmpLayout)

        // show result animation
        // rows
        val rowCount = layout.childCount
        // All tiles start animating together with the same duration.
        for(i in 0 until rowCount){
            val rowView = layout.getChildAt(i) as LinearLayout
            // text views
            val rowViewCount = rowView.childCount
            for(n in 0 until rowViewCount){
                val txtView = rowView.getChildAt(n) as TextView
                // Only the last tile of each row is passed showShare, so share reappears when one
                // of those tiles ends.
                animateText(textView = txtView, repeat = repeat,
                    showShare = (n == rowView.childCount-1))
            }
        }
    }

    // 建立一排
    private fun createRow(isLastRow: Boolean): LinearLayout{
        // The 86dp bottom margin is applied only to the row flagged as the last one.
        val context: Context = mContext

        val rowParams = LinearLayout.LayoutParams(
            // width
            WindowManager.LayoutParams.MATCH_PARENT,
            // height
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        if(isLastRow){
            rowParams.setMargins(0, 0, 0,
                DimensionUtils.dpToPx(context,86.0f))
        }

        return LinearLayout(context).apply {
            layoutParams = rowParams
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
        }
    }

    // 建立 結果顯示
    private fun createResultView(resultCount: Int, screenWidthDp: Float): TextView{
        // Tile size and text size depend on how many results there are, and each tile is square.
        val context: Context = mContext

        // 創建新的 TextView
        val newTextView = TextView(context)

        // 設置 TextView 的屬性
        val textParams = when(resultCount){
            // 單個
            1 -> {
                // For example, on a 360dp wide screen one tile is 360 - 80 = 280dp on each side.
                val minusDp = 40
                val width = (screenWidthDp - (2 * minusDp))
                val params = LinearLayout.LayoutParams(
                    // width
                    DimensionUtils.dpToPx(context,width),
                    // height
                    DimensionUtils.dpToPx(context,width)
                )

                params.setMargins(
                    DimensionUtils.dpToPx(context,16.0f),
                    DimensionUtils.dpToPx(context,56.0f),
                    DimensionUtils.dpToPx(context,16.0f),
                    DimensionUtils.dpToPx(context,56.0f)
                )

                newTextView.textSize = 64.0f

                // return params
                params
            }
            // 兩個
            2 -> {
                // For example, on a 360dp screen each of the two tiles is 180 - 16 = 164dp, plus
                // 4dp on each side.
                val minusDp = 16
                val width = (screenWidthDp / 2) - minusDp

                val params = LinearLayout.LayoutParams(
                    // width
                    DimensionUtils.dpToPx(context,width),
                    // height
                    DimensionUtils.dpToPx(context,width)
                )

                params.bottomMargin = DimensionUtils.dpToPx(context,56.0f)
                params.topMargin = DimensionUtils.dpToPx(context,56.0f)
                params.leftMargin = DimensionUtils.dpToPx(context,4.0f)
                params.rightMargin = DimensionUtils.dpToPx(context,4.0f)

                newTextView.textSize = 38.0f

                // return params
                params
            }

            // 其他
            else -> {
                // For example, on a 360dp screen each tile is 120 - 12 = 108dp. Three tiles with
                // their 4dp side margins take 3 × 116 = 348dp.
                val minusDp = 12
                val width = (screenWidthDp / 3) - minusDp

                val params = LinearLayout.LayoutParams(
                    // width
                    DimensionUtils.dpToPx(context,width),
                    // height
                    DimensionUtils.dpToPx(context,width)
                )

                params.bottomMargin = DimensionUtils.dpToPx(context,8.0f)
                params.topMargin = DimensionUtils.dpToPx(context,8.0f)
                params.leftMargin = DimensionUtils.dpToPx(context,4.0f)
                params.rightMargin = DimensionUtils.dpToPx(context,4.0f)

                newTextView.textSize = 20.0f

                // return params
                params
            }
        }

        newTextView.layoutParams = textParams

        // 置中處理
        newTextView.gravity = Gravity.CENTER
        // 設置背景圖
        newTextView.background = ContextCompat.getDrawable(context, R.drawable.custom_random_result_txt_bk)
        newTextView.setPadding(DimensionUtils.dpToPx(context,12.0f), DimensionUtils.dpToPx(context,12.0f),
            DimensionUtils.dpToPx(context,12.0f), DimensionUtils.dpToPx(context,12.0f)) // 設置內部填充
        // The font family name is read from a string resource.
        newTextView.typeface = Typeface.create(getString(R.string.roboto_regular), Typeface.NORMAL)
        newTextView.setTextColor(ContextCompat.getColor(context, R.color.white))

        return newTextView
    }

    /**
     * The animated ints are not read. Each frame only shows a new random number in min..max, which
     * makes the rolling effect. The random() call relies on min ≤ max, which the min/max dialog
     * keeps, because Kotlin's random() throws on an empty range.
     */
    private fun animateText(textView: TextView, repeat: Boolean, showShare: Boolean){
        val valueAnimator = ValueAnimator.ofInt(0, 100000)
        valueAnimator.duration = 1000

        valueAnimator.addUpdateListener {
            // 更新 TextView 的文字內容
            textView.text = (minNumber..maxNumber).random().toString()
        }

        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // 在動畫結束後，同步 TextView 和 resultList 中的內容
                if(repeat){
                    // In repeat mode each tile draws its own final value, so values can repeat
                    // across tiles.
                    textView.text = (minNumber..maxNumber).random().toString()
                } else {
                    try{
                        // Tiles take values in the order their animations end. readyToPlay returns
                        // to true once the list is empty, when it was already empty, or if taking
                        // a value throws.
                        if(resultList.size > 0){
                            textView.text = resultList[0]
                            resultList.removeAt(0)

                            if(resultList.size == 0){
                                readyToPlay = true
                            }
                        } else {
                            readyToPlay = true
                        }
                    } catch (e:  java.lang.Exception){
                        readyToPlay = true
                    }
                }

                // Reveals share only for tiles flagged as the last in their row.
                if(showShare){
                    setShareButtonVisible(true)
                }
            }
        })

        // 開始動畫
        valueAnimator.start()
    }

    /**
     * initViews must run first, because it sets the MotionLayout and the observers. setupContent
     * then calls refresh, which touches the lazy views, and the click listeners are bound last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化
        initViews()
        // 設置內容
        setupContent()
        // 事件監聽
        bindClickListeners()
    }

    /**
     * A host that does not implement PurchaseView makes the cast fail, and the exception is thrown
     * again with the context named in the message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mMainCallback = context as PurchaseView
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    /**
     * Keeps the inflated view in mView, which initViews reads.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 加载XML布局文件
        mView = inflater.inflate(
            R.layout.fragment_random_number, container, false)

        return mView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
