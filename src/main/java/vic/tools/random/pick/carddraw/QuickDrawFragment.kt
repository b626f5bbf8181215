/*
 * Runs a number-draw round. The user sets a total count and a target count, and the play button
 * asks NumberViewModel for a result list. The numbers observer then lays out one cell per draw,
 * with the target cells tagged. Tapping a cell spins it; when the spin ends, a tagged cell counts
 * as matched and is recolored, any other cell is hidden, and the progress text is refreshed. The
 * round ends when matches reach the target or when the user confirms leaving. isPlayingFlag
 * decides whether play and back act at once or first open the leave dialog.
 */
package vic.tools.random.pick.carddraw

import android.animation.Animator
import android.app.Dialog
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

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.koin.androidx.viewmodel.ext.android.viewModel

import vic.tools.random.pick.R
import vic.tools.random.pick.animation.rotate.FlipYIn
import vic.tools.random.pick.animation.rotate.SpinY
import vic.tools.random.pick.viewmodel.number.NumberViewModel
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.DimensionUtils
import vic.tools.random.pick.util.SingleClickListener

class QuickDrawFragment : BaseAdFragment() {

    companion object{
        private const val QUICK_DRAW_PAGE_OBJ_KEY = "QUICK_DRAW_PAGE_OBJ_KEY"

        /**
         * Stores the boolean in the arguments bundle under QUICK_DRAW_PAGE_OBJ_KEY.
         */
        fun newInstance(fromSaveSpace: Boolean) = QuickDrawFragment().apply{
            arguments = bundleOf(QUICK_DRAW_PAGE_OBJ_KEY to fromSaveSpace)
            }}

    /**
     * Assigned in onCreateView and read by bindViews to find motionLayout, so bindViews must run
     * after inflation.
     */
    private lateinit var rootView: View

    /**
     * Assigned from the host context in onAttach; the play button records a daily play through it,
     * and the loading observer forwards the loading state to it.
     */
    private lateinit var mainCallback: PurchaseView

    // Layouts
    private val backButtonLazy = lazy {requireView().findViewById<FrameLayout>(R.id.quick_draw_lay_btn_back)}
    /**
     * Each lazy lookup calls requireView, so its first access must come after onCreateView has
     * returned a view; the lazy then keeps the view it found.
     */
    private val resultAreaLazy = lazy {requireView().findViewById<LinearLayout>(R.id.quick_draw_lay_show_result_area)}
    private val totalCountButtonLazy = lazy {requireView().findViewById<FrameLayout>(R.id.quick_draw_lay_btn_total_count)}
    private val numTargetButtonLazy = lazy {requireView().findViewById<FrameLayout>(R.id.quick_draw_lay_btn_num_target)}

    /**
     * Assigned in bindViews and used by setMotionState, so no reset path may run before bindViews.
     */
    private lateinit var motionLayout: MotionLayout

    // values
    private val totalCountValueLazy = lazy {requireView().findViewById<TextView>(R.id.quick_draw_txt_total_count_value)}
    private val numTargetValueLazy = lazy {requireView().findViewById<TextView>(R.id.quick_draw_txt_num_target_value)}
    private val showProcessLazy = lazy {requireView().findViewById<TextView>(R.id.quick_draw_txt_show_draw_process)}

    // buttons
    private val playButtonLazy = lazy {requireView().findViewById<FloatingActionButton>(R.id.quick_draw_fab_btn_play)}

    // ad view
    private val adViewLazy = lazy {requireView().findViewById<AdView>(R.id.quick_draw_adView)}

    // value
    private var totalCount = 0
    /**
     * totalCount and numTarget copy the saved options in loadOptions; buildNumberGrid and the win
     * check read these fields, not the size of the result list.
     */
    private var numTarget = 0
    /**
     * Per-round counters that resetGame sets to zero: matchedCount rises for each tagged cell
     * revealed, and drawCount rises for every revealed cell.
     */
    private var matchedCount = 0
    private var drawCount = 0
    /**
     * Set to true when a result list arrives and cleared at game over or reset; while it is true,
     * play and back open the leave dialog instead of acting.
     */
    private var isPlayingFlag = false

    /**
     * Set as the tag on cells whose result entry is 1; numberListener compares the tag to it to
     * decide a match.
     */
    private val bingoTag = "1"

    // 透過 koin 取得 view model
    private val viewModelLazy = viewModel<NumberViewModel>()
    private val numberViewModel get() = viewModelLazy.value


    private fun returnToPrevious(){
        // Pops the back stack down to and including the entry recorded under this name.
        parentFragmentManager.popBackStack("FRG_QUICK_DRAW_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * focusViewId names the control that opened the dialog. Confirming leave returns to the
     * previous screen for the back button and resets the round for the play button; any other id
     * only closes the dialog.
     */
    private fun showLeaveDialog(focusViewId: Int){
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_quick_draw_leave_game)
        dialog?.window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            w.setGravity(Gravity.CENTER)
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog?.setCancelable(false)
        // exit button
        val exitButton = dialog?.findViewById<Button>(R.id.dialog_quick_draw_leave_game_btn_leave)
        // back button
        val backButton = dialog?.findViewById<Button>(R.id.dialog_quick_draw_leave_game_btn_back)
        // Both listeners dismiss whatever the dialog field holds at click time, not a reference
        // captured here.
        backButton?.setOnClickListener{
            dialog?.dismiss()
        }
        exitButton?.setOnClickListener{
            dialog?.dismiss()
            when(focusViewId){
                R.id.quick_draw_lay_btn_back -> returnToPrevious()
                R.id.quick_draw_fab_btn_play -> resetGame()
            }
        }
        dialog?.show()
    }

    /**
     * type 0 edits the total count and any other value edits the target; the field starts with the
     * current value.
     */
    private fun showOptionDialog(type: Int){
        // set text content
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_set_quick_draw_option)
        dialog?.window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            w.setGravity(Gravity.CENTER)
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        val title = dialog?.findViewById<TextView>(R.id.dialog_set_quick_draw_txt_title)
        val editText = dialog?.findViewById<EditText>(R.id.dialog_set_quick_draw_edit)
        val editButton = dialog?.findViewById<Button>(R.id.dialog_set_quick_draw_btn_save)
        val clearButton = dialog?.findViewById<ImageView>(R.id.dialog_set_quick_draw_img_btn_clear_edit)

        if(type == 0){
            title?.text = getString(R.string.quick_draw_total_count)
            editText?.append(totalCount.toString())
        }else{
            title?.text = getString(R.string.quick_draw_number_target)
            editText?.append(numTarget.toString())
        }

        // clear
        clearButton?.setOnClickListener(ClearTextListener(editText))

        // save results
        editButton?.setOnClickListener{
            // If editText is null, toString yields a non-numeric string, which the check below
            // rejects.
            val editValue = editText?.text.toString()
            // An empty field, text that is not a number and a value below one are rejected here.
            // Every other value goes on to toInt.
            if((editValue.toIntOrNull() ?: 0) <= 0){
                showToast(getString(R.string.dialog_error_null_messages), true)
            }else{
                if(type == 0){
                    val selected = editValue.toInt()
                    // 設置的總抽數如果少於目前的 target 的話就要更新目標數據
                    if(numTarget > selected){
                        preferences.quickDrawNumTargetValue = selected
                    }
                    preferences.quickDrawTotalCountValue = selected

                }else{
                    var selected = editValue.toInt()
                    // 設置的獲得次數不能超過總抽數
                    if(selected > totalCount){
                        selected = totalCount
                    }
                    preferences.quickDrawNumTargetValue = selected
                }

                // The preferences are written first, and loadOptions reads them back into the
                // fields and labels, so the order matters; during a round this also resets the
                // game.
                loadOptions()
                dialog?.dismiss()
            }
        }
        dialog?.show()
    }

    /**
     * Guarded because getString needs the fragment to be attached, and this runs from animation
     * end callbacks. With 3 of 10 cells revealed and 1 of 2 targets matched, the two lines end in
     * "3 / 10" and "1 / 2".
     */
    private fun refreshProgressText(){
        if(isAttached()){
            val content =
                getString(R.string.quick_draw_total_count) + " : " + "$drawCount / $totalCount" + "\n" +
                getString(R.string.quick_draw_number_target) + " : " + "$matchedCount / $numTarget"
            showProcessText.text = content
        }
    }

    /**
     * Restores the idle state; it is reached from the leave dialog, the game-over dialog and
     * loadOptions during a round.
     */
    private fun resetGame(){
        showProcessText.visibility = View.INVISIBLE
        matchedCount = 0
        drawCount = 0
        isPlayingFlag = false
        resultArea.removeAllViews()
        setMotionState(true)
        updatePlayIcon(false)
        refreshProgressText()
    }

    /**
     * Called once during setup and again after each saved option change.
     */
    private fun loadOptions(){
        totalCount = preferences.quickDrawTotalCountValue
        numTarget = preferences.quickDrawNumTargetValue

        // update views
        totalCountValueText.text = totalCount.toString()
        numTargetValueText.text = numTarget.toString()

        // A mid-round change discards the round, because the laid-out cells were built for the old
        // counts.
        if(isPlayingFlag){
            // 這裡的意思是修改了設定次數就會清空
            resetGame()
        }else{
            // 尚未開始遊戲時只更新數據並清空號碼區
            resultArea.removeAllViews()
        }
    }

    /**
     * Creates cells with ids 1 to totalCount and reads result[i-1], so result must hold at least
     * totalCount entries. Above 2, a row is closed after every fourth cell, and the next row is
     * marked last once fewer than 4 cells remain. With 10, rows hold 1 to 4 and 5 to 8, and 9 to
     * 10 go in the margined last row. With 1 or 2, all cells share the first, unmargined row. With
     * a multiple of 4, the row marked last stays empty but is still added.
     */
    private fun buildNumberGrid(layout: LinearLayout, totalCount: Int, result: ArrayList<Int>){
        layout.removeAllViews()
        var layout1 = createRowLayout(false)
        // The screen width divided by density, passed to createNumberCell as a width in dp.
        val screenWidthDp = DimensionUtils.getScreenWidth() / DimensionUtils.getDensity()
        for(i in 1..totalCount){
            val numView = createNumberCell(totalCount, screenWidthDp)
            numView.text = i.toString()
            numView.id = i
            val isBingo = result[i-1]
            if(isBingo == 1) numView.tag = bingoTag
            // 這個 listener 是動畫結束後的
            numView.setOnClickListener(numberListener)
            layout1.addView(numView)
            // adjust layout
            if(totalCount > 2){
                if(i % 4 == 0){
                    layout.addView(layout1)
                    layout1 = createRowLayout(totalCount - i < 4)
                }
            }

            // load animation
            ImageLoader.with(FlipYIn()).playOn(numView)
        }
        // The last row is added here because the loop adds a row only after each fourth cell.
        layout.addView(layout1)
    }

    // convert boolean to motion state, if is true, set to start,
    // if is false, setting to end
    private fun setMotionState(setToStart: Boolean){
        if(setToStart) motionLayout.transitionToStart()
        else{ motionLayout.transitionToEnd() }
    }

    private fun bindObservers() {
        // Each emission starts a round: it sets the playing flag, shows the progress text,
        // switches to the stop icon and builds the grid from the current totalCount field. Both
        // observers are tied to viewLifecycleOwner.
        numberViewModel.numbers.observe(viewLifecycleOwner, Observer {
            // it is array list have totalCount items and 1 presented winning
            resultArea.removeAllViews()
            isPlayingFlag = true
            showProcessText.visibility = View.VISIBLE
            updatePlayIcon(true)
            buildNumberGrid(resultArea, totalCount, it)
        })
        numberViewModel.loading.observe(viewLifecycleOwner, Observer {
            // Forwards each loading value to the host through mainCallback.
            mainCallback.setRefreshing(it)
        })
    }

    private fun bindViews(){
        // Looked up on rootView directly rather than through requireView.
        motionLayout = rootView.findViewById(R.id.quick_draw_include_title_bar)
        bindObservers()
    }

    private fun bindClickListeners(){
        // All four controls share controlListener, which branches on the id of the tapped view.
        playButton.setOnClickListener(controlListener)
        backButton.setOnClickListener(controlListener)
        totalCountButton.setOnClickListener(controlListener)
        numTargetButton.setOnClickListener(controlListener)
    }

    /**
     * Runs after bindViews because loadOptions may call resetGame, which needs motionLayout.
     */
    private fun setupScreen(){
        // load previous option
        loadOptions()
        // load banner ad
        reloadBannerAd(adView)
    }

    /**
     * true shows the stop icon used during a round; false shows the play icon.
     */
    private fun updatePlayIcon(isPause: Boolean){
        if(isPause){
            //暫停
            playButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_stop_white_32))
        }else{
            //播放
            playButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow_white_32))
        }

    }

    /**
     * Shown when the last target is matched and placed at the bottom. It cannot be cancelled, so
     * its confirm button, which resets the round, is the only way to close it.
     */
    private fun showGameOverDialog(){

        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_quick_draw_game_over)
        dialog?.window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            w.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        dialog?.setCancelable(false)
        // confirm button
        val confirmButton = dialog?.findViewById<Button>(R.id.dialog_gave_over_btn_confirm)
        confirmButton?.setOnClickListener{
            dialog?.dismiss()
            resetGame()
        }
        dialog?.show()
    }

    private val controlListener = object : SingleClickListener(){
        override fun onSingleClick(v: View) {
            when(v.id){
                R.id.quick_draw_fab_btn_play ->{

                    if(isPlayingFlag){
                        // 如果在已經在抽號碼的遊戲過程中有需要重設
                        // 這對遊戲的抽籤機制來說是退出遊戲，所以會
                        // 收到警告
                        showLeaveDialog(v.id)
                    }else{
                        // The daily play is recorded before the draw is requested.
                        mainCallback.countDailyPlay()
                        // The result comes back through the numbers observer, which builds
                        // the grid.
                        numberViewModel.generateNumbers(1, totalCount, numTarget)
                        // after click the for convenience, hide motion layout
                        setMotionState(false)
                        // The progress text is still invisible at this point; this call fills it
                        // with zero counts until the numbers observer shows it.
                        refreshProgressText()
                    }
                }
                R.id.quick_draw_lay_btn_back -> {
                    if(isPlayingFlag){
                        showLeaveDialog(v.id)
                    }else{
                        returnToPrevious()
                    }
                }
                // showOptionDialog treats 1 as the target and 0 as the total count.
                R.id.quick_draw_lay_btn_num_target -> showOptionDialog(1)
                R.id.quick_draw_lay_btn_total_count -> showOptionDialog(0)
            }
        }
    }

    /**
     * isLast adds an 86 dp bottom margin to the row; every row fills the width and centers its
     * cells horizontally.
     */
    private fun createRowLayout(isLast: Boolean): LinearLayout{
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        if(isLast)
            layoutParams.setMargins(0 , 0, 0, DimensionUtils.dpToPx(mContext, 86f))

        val layout = LinearLayout(mContext)
        layout.layoutParams = layoutParams
        layout.gravity = Gravity.CENTER
        layout.orientation = LinearLayout.HORIZONTAL
        return layout
    }

    /**
     * size is the total count. With 1 or 2, each cell is half the width minus 32 dp with 16 dp
     * side margins, so it takes exactly half the screen. Otherwise each cell is a quarter of the
     * width minus 20 dp with 8 dp side margins: on a 360 dp screen cells are 70 dp, and a row of
     * four spans 344 dp.
     */
    private fun createNumberCell(size: Int, screenWidthDp: Float) : TextView{
        val textView = TextView(mContext)

        val layoutParams: LinearLayout.LayoutParams
        // get screen width and set the width as altogether 1
        // row 20 px reserved
        if(size == 1 || size == 2){
            val w = (screenWidthDp / 2) - 32
            layoutParams = LinearLayout.LayoutParams(
                DimensionUtils.dpToPx(mContext, w),
                DimensionUtils.dpToPx(mContext, w))
            layoutParams.setMargins(
                DimensionUtils.dpToPx(mContext, 16f),
                DimensionUtils.dpToPx(mContext, 56f),
                DimensionUtils.dpToPx(mContext, 16f),
                DimensionUtils.dpToPx(mContext, 56f))
            textView.textSize = 48f
        }else{
            val w = (screenWidthDp / 4) - 20
            layoutParams = LinearLayout.LayoutParams(
                DimensionUtils.dpToPx(mContext, w),
                DimensionUtils.dpToPx(mContext, w))
            layoutParams.setMargins(
                DimensionUtils.dpToPx(mContext, 8f),
                DimensionUtils.dpToPx(mContext, 12f),
                DimensionUtils.dpToPx(mContext, 8f),
                DimensionUtils.dpToPx(mContext, 12f))
            textView.textSize = 26f
        }
        textView.layoutParams = layoutParams
        textView.gravity = Gravity.CENTER
        textView.background = ContextCompat.getDrawable(mContext, R.drawable.custom_quick_draw_normal_txt_bk)
        textView.setPadding(
            DimensionUtils.dpToPx(mContext, 12f),
            DimensionUtils.dpToPx(mContext, 12f),
            DimensionUtils.dpToPx(mContext, 12f),
            DimensionUtils.dpToPx(mContext, 12f))
        // The font family name comes from a string resource.
        textView.typeface = Typeface.create(getString(R.string.roboto_regular), Typeface.NORMAL)
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        return textView
    }

    private val numberListener = object : SingleClickListener(){
        override fun onSingleClick(v: View) {
            // Removing the listener first lets each cell react to one tap only, so no cell is
            // counted twice.
            v.setOnClickListener(null)
            val animator = ImageLoader.with(SpinY())
            animator.withListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    // The outcome is checked only after the spin ends, so the match or miss
                    // appears once the animation finishes.
                    val isBingo = v.tag == bingoTag
                    if(isBingo){
                        // 顯示結果選號
                        matchedCount+=1
                        (v as TextView).background = ContextCompat.getDrawable(mContext, R.drawable.custom_quick_draw_bingo_txt_bk)
                        // 所有目標號碼都已抽中
                        if(matchedCount == numTarget){
                            // 結束遊戲並顯示對話框
                            isPlayingFlag = false
                            // The flag was cleared just above, so from here on play starts a new
                            // draw directly and back leaves without asking.
                            showGameOverDialog()
                        }
                    }else{
                        // INVISIBLE keeps the cell's space, so the other cells in the row stay in
                        // place; the loop below counts these hidden cells.
                        v.visibility = View.INVISIBLE
                        // logic 當點擊發現沒中的時候要檢查一次, 同排中獎號碼的佈出是否
                        // 存在'全部都沒中的狀態', 如果出現同排都沒中的號碼就將這一排整排
                        // hide 起來, 在進行畫面更新時減少一次運算.
                        val group = v.parent as ViewGroup
                        val childCount = group.childCount
                        var count = 0
                        for(i in 0 until childCount){
                            val child = group.getChildAt(i)
                            if(child.visibility == View.INVISIBLE){
                                count++
                            }
                        }

                        // 如果該排所有的號碼都點過沒中的話就把該排直接 hide 起來
                        if(count == group.childCount){
                            // GONE drops the row's space, so the rows below move up.
                            group.visibility = View.GONE
                        }
                    }
                    // Incremented for matches and misses alike, so drawCount is the number of
                    // revealed cells.
                    drawCount+=1
                    refreshProgressText()
                }
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
            })
            // Each reveal spin lasts 500 ms before the outcome is applied.
            animator.duration(500L)
            animator.playOn(v)
        }
    }

    /**
     * These getters resolve their lazy lookups on first use, so the requireView rule above applies
     * to each of them.
     */
    private val resultArea get() = resultAreaLazy.value
    private val totalCountButton get() = totalCountButtonLazy.value
    private val showProcessText get() = showProcessLazy.value
    private val numTargetValueText get() = numTargetValueLazy.value
    private val totalCountValueText get() = totalCountValueLazy.value

    private val adView get() = adViewLazy.value


    private val playButton get() = playButtonLazy.value
    private val backButton get() = backButtonLazy.value
    private val numTargetButton get() = numTargetButtonLazy.value

    // 當 onAttach 被呼叫時，會帶入 context
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 如果 context 沒有實作 callback，type 對不上
        try{
            // The host must implement PurchaseView; otherwise the cast fails here, during attach.
            mainCallback = context as PurchaseView
        }catch(e : ClassCastException){
            // The exception is rethrown with a message that includes the context.
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the view for the system to attach.
        val view = inflater.inflate(R.layout.fragment_quick_draw, container, false)
        rootView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews must come first, because it sets motionLayout and registers the observers that
        // setupScreen's reset path and later plays depend on.
        bindViews()
        setupScreen()
        bindClickListeners()
    }
}
