/*
 * Runs a card draw over the entries of a saved list. The view model supplies the selected list and
 * a random ordering of entry indices, and each index becomes a numbered face-down card. Tapping a
 * card spins it, shows the entry it stands for, then hides it, and the draw ends with a game-over
 * dialog once every card has been confirmed. The drawing flag and the drawn and total counters are
 * shared by the click listeners, the dialogs and resetDraw, and they decide whether the play and
 * back buttons start, stop or leave. All dialogs share the inherited dialog field, which always
 * points at the most recently built one.
 */
package vic.tools.random.pick.carddraw

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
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
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdView
import com.google.android.material.color.MaterialColors
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.android.synthetic.main.fragment_card_draw.*

import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel

import vic.tools.random.pick.R
import vic.tools.random.pick.viewmodel.random.RandomPickViewModel
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.rotate.FlipYIn
import vic.tools.random.pick.animation.rotate.SpinY
import vic.tools.random.pick.util.DimensionUtils
import vic.tools.random.pick.util.SingleClickListener
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.ui.activity.PurchaseView

/**
 * The dialog field, preferences and reloadBannerAd are used here but not declared here, so they
 * come from BaseAdFragment.
 */
class CardDrawFragment : BaseAdFragment() {

    private lateinit var rootView: View
    /**
     * Assigned in onAttach, so it is usable from then on, including in every click handler.
     */
    private lateinit var mainCallback: PurchaseView

    /**
     * Latest list emitted by viewModel.item; its listContain JSON array is parsed again whenever a
     * card opens.
     */
    private var selectedList: ListData? = null
    /**
     * Number of entries in the selected list. It is only updated when a non-empty list arrives,
     * and play passes it to pickRandom.
     */
    private var totalCount = 0
    /**
     * Cards opened in the current draw. It is compared with totalCount to detect the end of the
     * draw.
     */
    private var drawnCount = 0

    /**
     * True from showResults until resetDraw runs or the last result is confirmed. While it is
     * true, play and back ask before stopping or leaving.
     */
    private var drawing = false

    /**
     * Each of these looks up its synthetic view on first use and then keeps that instance.
     */
    private val backLayout : FrameLayout by lazy { card_draw_lay_btn_back }
    private val editListLayout : FrameLayout by lazy { card_draw_lay_btn_edit_list }
    private val noDataLayout : FrameLayout by lazy { card_draw_lay_no_data_show }
    private val defaultCheckLayout : FrameLayout by lazy { card_draw_lay_btn_default_check }
    private val playButton : FloatingActionButton by lazy { card_draw_fab_btn_play }
    private val targetListText: TextView by lazy { card_draw_txt_show_target_list_data }
    private val drawProcessText: TextView by lazy { card_draw_txt_show_draw_process }
    private val resultArea : LinearLayout by lazy { card_draw_draw_lay_show_result_area }
    private val adView : AdView by lazy { card_draw_adView }

    /**
     * Provided through Koin's viewModel delegate.
     */
    private val viewModel : RandomPickViewModel by viewModel()

    /**
     * One listener serves all four controls and dispatches on the clicked view's id.
     */
    private val buttonClickListener = object : SingleClickListener(){
        override fun onSingleClick(view: View) {
            when(view.id) {
                R.id.card_draw_lay_btn_back -> {
                    // Leaving during a draw goes through the confirmation dialog; otherwise the
                    // fragment is popped at once.
                    if (drawing) {
                        showLeaveGameDialog(view.id)
                    } else {
                        exitFragment()
                    }
                }
                R.id.card_draw_lay_btn_default_check -> {
                    // The list of all lists arrives through viewModel.items, whose observer opens
                    // the selection dialog.
                    viewModel.loadItems()
                }
                R.id.card_draw_lay_btn_edit_list -> {
                    mainCallback.openListManager()
                }
                R.id.card_draw_fab_btn_play -> {
                    // While drawing, the play button acts as stop: the dialog gets this id, so
                    // leaving resets the draw instead of exiting.
                    if (drawing) {
                        showLeaveGameDialog(view.id)
                    } else {
                        mainCallback.countDailyPlay()
                        // The shuffled indices come back through the randomResult observer, which
                        // calls showResults to lay out the cards.
                        viewModel.pickRandom(totalCount)
                        // This shows the current drawnCount, which is 0 on the first play and
                        // after resetDraw, against the new total.
                        updateDrawProgress()
                    }
                }
                else -> {}
            }
        }

    }


    /**
     * Shared by every number card. The card's tag holds the list index that the card reveals.
     */
    private val itemClickListener = object : SingleClickListener() {

        override fun onSingleClick(view: View) {
            // Removing the listener first means a card can only be opened once, so drawnCount
            // counts each card a single time.
            view.setOnClickListener(null)
            val viewAnimator = ImageLoader.with(SpinY())
            viewAnimator.withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // A draw stopped during the spin has already been reset, so its card is dropped.
                    if (!drawing) return
                    // The tag is data[i] from the random result. For example, a tag of 3 shows the
                    // fourth entry of the list.
                    val jsonArray = JSONArray(selectedList?.listContain)
                    showResultDialog(jsonArray.get(view.tag.toString().toInt()).toString())
                    view.visibility = View.INVISIBLE
                    // The card becomes INVISIBLE, so it keeps its space in the row. Once every
                    // card in the row is hidden, the whole row is set to GONE.
                    val parent = view.parent as ViewGroup
                    var counter = 0
                    for (i in 0 until parent.childCount) {
                        val child = parent.getChildAt(i)
                        if (child.visibility == View.INVISIBLE) {
                            counter += 1
                        }
                    }
                    // For example, in a row of 4 cards with 3 hidden, counter is 3 and the row
                    // stays; after the fourth card, counter is 4 and the row collapses.
                    if (counter == parent.childCount) {
                        parent.visibility = View.GONE
                    }
                    // This runs right after the result dialog is shown and before any confirm tap,
                    // so that dialog's confirm sees the updated count.
                    drawnCount ++
                    updateDrawProgress()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            // Each card spins for 500 ms before its result appears.
            viewAnimator.duration(500)
            viewAnimator.playOn(view)
        }
    }

    private fun exitFragment() {
        // Pops the back stack up to and including the entry recorded under this name.
        parentFragmentManager.popBackStack("FRG_CARD_DRAW_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * The id says which button asked. Leaving from back exits the fragment; leaving from play only
     * resets the draw.
     */
    private fun showLeaveGameDialog(id: Int) {
        dialog = Dialog(requireContext(), R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_quick_draw_leave_game)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        val leave = dialog?.findViewById<Button>(R.id.dialog_quick_draw_leave_game_btn_leave)
        val back = dialog?.findViewById<Button>(R.id.dialog_quick_draw_leave_game_btn_back)
        // Back just closes the dialog, so the draw continues unchanged.
        back?.setOnClickListener { dialog?.dismiss() }
        leave?.setOnClickListener {
            dialog?.dismiss()
            if (id != R.id.card_draw_lay_btn_back) {
                resetDraw()
            } else {
                exitFragment()
            }
        }
        dialog?.show()
    }

    /**
     * Lists every saved list as a radio button and checks the one whose keyName matches the
     * current selection.
     */
    private fun showSelectListDialog(contains: List<ListData>, selectedItem: ListData?) {
        dialog = Dialog(requireContext(), R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_select_list)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        val rGroup = dialog?.findViewById<RadioGroup>(R.id.dialog_list_select_radio_group)
        val saveBtn = dialog?.findViewById<Button>(R.id.dialog_list_select_btn_save)
        val scroll = dialog?.findViewById<ScrollView>(R.id.dialog_list_select_scroll_view)
        for (item in contains) {
            val radioButton = AppCompatRadioButton(requireContext())
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), 16F),
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), 8F),
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), 16F),
                0
            )
            radioButton.setPadding(
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), 8F),
                0,
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), 8F),
                0
            )
            radioButton.layoutParams = layoutParams
            radioButton.textSize = 22F
            radioButton.text = item.keyName
            // The list's own id becomes the button id, and save stores it as listDataPositionID.
            radioButton.id = item.id
            radioButton.buttonTintList = ColorStateList.valueOf(
                MaterialColors.getColor(
                    requireContext(),
                    R.attr.colorPrimary,
                    Color.GRAY
                )
            )
            // Matching is by keyName, not by id.
            if (item.keyName == selectedItem?.keyName) {
                radioButton.isChecked = true
            }
            rGroup?.addView(radioButton)
        }

        // The dialog is shown whenever there are lists. With no name matching the current
        // selection, nothing is checked and saving keeps the current list.
        if (rGroup != null && rGroup.childCount > 0) {
            val vto = rGroup.viewTreeObserver
            // The scroll has to wait for the first layout pass, because the checked button's top
            // is only known after layout.
            vto?.addOnGlobalLayoutListener( object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    val selected = dialog?.findViewById<View>(rGroup.checkedRadioButtonId) as AppCompatRadioButton?
                    scroll?.smoothScrollBy(0, selected?.top ?: 0)
                    // The listener removes itself, so the scroll happens once per dialog.
                    rGroup.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            saveBtn?.setOnClickListener { // save the checked list and reload it
                for (i in 0 until rGroup.childCount) {
                    val btn = rGroup.getChildAt(i) as AppCompatRadioButton
                    if (btn.isChecked) {
                        // Stores the checked list and reloads it, so the viewModel.item observer
                        // refreshes the title and totalCount.
                        preferences.listDataPositionID = btn.id
                        loadListData()
                    }
                }
                dialog?.dismiss()
            }
            dialog?.show()
        }
    }

    private fun showResultDialog(quick_pick_result: String) {
        // Two cards opened within one spin give two result dialogs; each confirm closes its own.
        val resultDialog = Dialog(requireContext(), R.style.PauseDialog)
        // The field is repointed so that later code sees the newest dialog. The confirm handler
        // still closes resultDialog itself.
        dialog = resultDialog
        dialog?.setContentView(R.layout.custom_dialog_circle_result)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        val resultTextView = dialog?.findViewById<TextView>(R.id.dialog_circle_txt_result)
        val confirmBtn = dialog?.findViewById<Button>(R.id.dialog_circle_result_btn_confirm)
        resultTextView?.text = quick_pick_result
        confirmBtn?.setOnClickListener {
            resultDialog.dismiss()
            // Only the confirm given after the last card has been opened ends the draw and opens
            // the game-over dialog.
            if (drawnCount == totalCount) {
                drawing = false
                showGameOverDialog()
            }
        }
        dialog?.show()
    }

    private fun updateDrawProgress() {
        // Skipped when the fragment is not attached, because getString needs a context.
        if (isAttached()) {
            // For example, with 3 of 10 cards opened, this reads "label :  3  /  10".
            drawProcessText.text = getString(R.string.quick_draw_total_count) + " :  " + drawnCount +
                    "  /  " + totalCount
        }
    }

    /**
     * Brings the screen back to its pre-draw state: the list buttons return, the progress text is
     * hidden, the cards are cleared and the play icon is shown.
     */
    private fun resetDraw() {
        defaultCheckLayout.visibility = View.VISIBLE
        editListLayout.visibility = View.VISIBLE
        drawProcessText.visibility = View.GONE
        resultArea.removeAllViews()
        drawnCount = 0
        drawing = false
        setPlayIcon(false)
        updateDrawProgress()
    }

    /**
     * Builds one numbered card per drawn index. Lists larger than 2 are split into rows of 4, and
     * 1 or 2 cards share a single row.
     */
    private fun fillNumberCards(layout: LinearLayout, data: ArrayList<Int>) {
        layout.removeAllViews()
        var row = createRow(false)
        // This value is treated as a dp width, because createNumberCard passes values derived from
        // it to dpToPx.
        val screenDpWidth: Float = (DimensionUtils.DimensionConverter.getScreenWidth() / DimensionUtils.DimensionConverter.getDensity())
        data.indices.forEach { i ->
            val numberCard = createNumberCard(data.size, screenDpWidth)
            numberCard.text = (i+1).toString()
            // The label and id run from 1 to n in display order, while the tag carries the list
            // index that the card reveals.
            numberCard.id = (i+1)
            numberCard.tag = data[i]
            numberCard.setOnClickListener(itemClickListener)
            row.addView(numberCard)
            if (data.size > 2 ) {
                val endNumber = i+1
                if (endNumber % 4  == 0) {
                    layout.addView(row)
                    val restItems = data.size - endNumber
                    // The row that follows the last full row gets the extra bottom margin. With 10
                    // cards, rows close at 4 and 8, and the row holding cards 9 and 10 gets the
                    // margin. With 8 cards, that row is empty.
                    row = if (restItems < 4) {
                        createRow(true)
                    } else {
                        createRow(false)
                    }
                }
            }
            // Every card gets its own FlipYIn entry animation as it is added.
            ImageLoader.with(FlipYIn()).playOn(numberCard)
        }
        // Adds the last row, which is empty when the count is a multiple of 4.
        layout.addView(row)
    }

    /**
     * Switches between the no-data message and the play controls. editListLayout is left as it is
     * in both cases.
     */
    private fun setControlsVisible(target: Boolean) {
        if(target) {
            noDataLayout.visibility = View.INVISIBLE
            playButton.visibility = View.VISIBLE
            defaultCheckLayout.visibility = View.VISIBLE
            targetListText.visibility = View.VISIBLE
        } else {
            noDataLayout.visibility = View.VISIBLE
            playButton.visibility = View.INVISIBLE
            defaultCheckLayout.visibility = View.GONE
            targetListText.visibility = View.INVISIBLE
        }
    }

    /**
     * Entered from the randomResult observer. It hides the list buttons, marks the draw as running
     * and switches the play icon to stop.
     */
    private fun showResults(result: ArrayList<Int>) {
        defaultCheckLayout.visibility = View.INVISIBLE
        editListLayout.visibility = View.INVISIBLE
        drawProcessText.visibility = View.VISIBLE
        resultArea.removeAllViews()
        drawing = true
        setPlayIcon(true)
        fillNumberCards(resultArea, result)
    }

    /**
     * Registers the observers before initUi requests the saved list.
     */
    private fun setupViews() {
        observeViewModel()
    }

    private fun bindClickListeners() {
        playButton.setOnClickListener(this.buttonClickListener)
        backLayout.setOnClickListener(this.buttonClickListener)
        editListLayout.setOnClickListener(this.buttonClickListener)
        defaultCheckLayout.setOnClickListener(this.buttonClickListener)
    }

    /**
     * Controls stay hidden until the viewModel.item observer confirms a non-empty list.
     */
    private fun initUi() {
        setControlsVisible(false)
        // Load data
        loadListData()
        reloadBannerAd(adView)
    }

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel.item.observe(viewLifecycleOwner, Observer<ListData>{item ->
            selectedList = item
            if (item != null) {
                val jsonArray = JSONArray(selectedList!!.listContain)
                // An empty JSON array hides the controls but leaves totalCount at its previous
                // value.
                if (jsonArray.length() != 0) {
                    totalCount = jsonArray.length()
                    //setup text show
                    targetListText.text = selectedList!!.keyName + " \n " + this.getString(R.string.list_data_item_quantity) + jsonArray.length()
                    // enable button
                    setControlsVisible(true)

                } else {
                    setControlsVisible(false)
                }
            } else {
                setControlsVisible(false)
            }
        })
        // Every emission of items opens a new selection dialog.
        viewModel.items.observe(viewLifecycleOwner, Observer<List<ListData>>{items ->
            showSelectListDialog(items, selectedList)
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer<Boolean>{loading ->
            mainCallback.setRefreshing(loading)
        })
        viewModel.randomResult.observe(viewLifecycleOwner, Observer<ArrayList<Int>> { results ->
            showResults(results)
        })
    }

    /**
     * isStop selects the stop icon during a draw and the play icon otherwise.
     */
    private fun setPlayIcon(isStop: Boolean) {
        if(isStop) {
            playButton.setImageDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_stop_white_32
            ))
        } else {
            playButton.setImageDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_play_arrow_white_32
            ))
        }
    }

    /**
     * Shown from the last result confirm. Its confirm calls resetDraw, after which play can start
     * a new draw.
     */
    private fun showGameOverDialog() {
        dialog = Dialog(requireContext(), R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_quick_draw_game_over)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Unlike the other dialogs, this one sits at the bottom, centred horizontally.
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(false)
        val confirmBtn = dialog?.findViewById<Button>(R.id.dialog_gave_over_btn_confirm)
        confirmBtn?.setOnClickListener {
            dialog?.dismiss()
            resetDraw()
        }
        dialog?.show()
    }

    /**
     * A centred horizontal row. When asked, it adds an 86 dp bottom margin.
     */
    private fun createRow(adjustedBottomMargin: Boolean): LinearLayout {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        if(adjustedBottomMargin) {
            layoutParams.setMargins(
                0, 0, 0,
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), 86F)
            )
        }
        val row = LinearLayout(requireContext())
        row.layoutParams = layoutParams
        row.gravity = Gravity.CENTER
        row.orientation = LinearLayout.HORIZONTAL
        return row
    }

    private fun createNumberCard(size: Int, screenDpWidth: Float): TextView {
        val numberCard = TextView(requireContext())
        val layoutParams: LinearLayout.LayoutParams
        // One or two cards are sized so that each card plus its margins takes half the width. On a
        // 360 dp screen, cards are 148 dp and 148 + 16 + 16 = 180 dp each.
        if (size == 1 || size == 2) {
            val width = screenDpWidth/2 - 32F
            layoutParams = LinearLayout.LayoutParams(
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), width),
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), width)
            )
            layoutParams.setMargins(
                    DimensionUtils.DimensionConverter.dpToPx(requireContext(), 16F),
                    DimensionUtils.DimensionConverter.dpToPx(requireContext(), 56F),
                    DimensionUtils.DimensionConverter.dpToPx(requireContext(), 16F),
                    DimensionUtils.DimensionConverter.dpToPx(requireContext(), 56F)
            )
            numberCard.textSize = 48F
        } else {
            // With more than two cards, each card is a quarter width less 20 dp. On a 360 dp
            // screen a card is 70 dp, or 86 dp with margins, so four cards use 344 dp.
            val width = screenDpWidth/4 - 20F
            layoutParams = LinearLayout.LayoutParams(
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), width),
                DimensionUtils.DimensionConverter.dpToPx(requireContext(), width)
            )
            layoutParams.setMargins(
                    DimensionUtils.DimensionConverter.dpToPx(requireContext(), 8F),
                    DimensionUtils.DimensionConverter.dpToPx(requireContext(), 12F),
                    DimensionUtils.DimensionConverter.dpToPx(requireContext(), 8F),
                    DimensionUtils.DimensionConverter.dpToPx(requireContext(), 12F)
            )
            numberCard.textSize = 26F
        }
        numberCard.layoutParams = layoutParams

        numberCard.gravity = Gravity.CENTER

        numberCard.background = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.custom_quick_draw_normal_txt_bk
        )
        numberCard.setPadding(
            DimensionUtils.DimensionConverter.dpToPx(requireContext(), 12F),
            DimensionUtils.DimensionConverter.dpToPx(requireContext(), 12F),
            DimensionUtils.DimensionConverter.dpToPx(requireContext(), 12F),
            DimensionUtils.DimensionConverter.dpToPx(requireContext(), 12F)
        )
        // The font family name is read from a string resource.
        numberCard.typeface = Typeface.create(getString(R.string.roboto_regular), Typeface.NORMAL)
        numberCard.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        return numberCard
    }

    fun loadListData() {
        // Asks the view model for the list id saved in preferences. The answer comes back through
        // viewModel.item.
        viewModel.loadItem(preferences.listDataPositionID)
    }

    /**
     * Order matters here: observers first, then the first data load and the banner, then the click
     * listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        initUi()
        bindClickListeners()

    }

    /**
     * The host activity must implement PurchaseView. Otherwise attaching fails with a
     * ClassCastException that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mainCallback = context as PurchaseView
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_card_draw, container, false)
        // The inflated view is kept in rootView as well as returned.
        return rootView
    }

    companion object {

        /**
         * Puts the flag into the arguments bundle under WHEEL_PAGE_OBJ_KEY.
         */
        fun newInstance(isWheelPage : Boolean): CardDrawFragment {
            return CardDrawFragment().apply {
                arguments = bundleOf(
                    "WHEEL_PAGE_OBJ_KEY" to isWheelPage
                )
            }
        }
    }
}
