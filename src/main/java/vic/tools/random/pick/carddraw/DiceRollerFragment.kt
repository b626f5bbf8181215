/*
 * Runs a dice roller screen. It reads the dice count and bluffing flag from preferences, rolls
 * that many six-sided dice on request, draws one image per die in rows and shows their total.
 * onViewCreated runs its steps in order: views, then content (setupDices and the banner), then
 * click handlers. A roll goes through rollDice, which fills diceValues and diceHistoryValues, and
 * then fillResultLayout, which builds the images and calls animateDice once per image. Each
 * animateDice call takes the front value and adds it to resultSum, so the total appears only after
 * the list is empty. Bluffing mode hides the total and share button and covers the dice with an
 * overlay until it is unlocked.
 */
package vic.tools.random.pick.carddraw

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import vic.tools.random.pick.R
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.rotate.Spin
import vic.tools.random.pick.util.DimensionUtils.DimensionConverter
import vic.tools.random.pick.util.SingleClickListener

class DiceRollerFragment : BaseAdFragment() {

    private lateinit var motionLayout: MotionLayout
    private lateinit var mainCallback: PurchaseView
    private lateinit var mView: View
    /**
     * Running total built up by animateDice during one roll. It is set back to 0 as soon as the
     * last die's value has been added and shown.
     */
    private var resultSum = 0
    /**
     * Copied from preferences by setupDices. It sets both how many values rollDice draws and how
     * many images fillResultLayout creates.
     */
    private var diceCount = 0
    private var isBluffingMode = false
    /**
     * Queue of the current roll's values, taken from index 0 by animateDice until empty. In
     * bluffing mode it is shuffled, so the display order differs from the roll order.
     */
    private var diceValues = arrayListOf<Int>()
    /**
     * Unshuffled copy of the roll, still intact after diceValues has been emptied, which is why
     * shareDice reads this list.
     */
    private var diceHistoryValues = arrayListOf<Int>()

    /**
     * Each lazy view is looked up through requireView on first access, so none of them may be
     * touched before onCreateView has returned the layout.
     */
    private val backBtn by lazy { requireView().findViewById<FrameLayout>(R.id.dice_roller_lay_btn_back) }
    private val selectDiceCountBtn by lazy { requireView().findViewById<FrameLayout>(R.id.dice_roller_lay_btn_dice_count) }
    private val selectGameModeBtn by lazy { requireView().findViewById<FrameLayout>(R.id.dice_roller_lay_btn_bluffing_area) }
    private val hiddenLayer by lazy { requireView().findViewById<FrameLayout>(R.id.dice_roller_lay_bluffing_mode_over_layer) }
    private val hiddenLayerBtn by lazy { requireView().findViewById<FrameLayout>(R.id.dice_roller_lay_btn_unlock_bluffing_mode) }
    private val diceContainer by lazy { requireView().findViewById<LinearLayout>(R.id.dice_roller_lay_show_result_area) }
    private val diceCountValue by lazy { requireView().findViewById<TextView>(R.id.dice_roller_txt_dice_count_value) }
    private val resultValue by lazy { requireView().findViewById<TextView>(R.id.dice_roller_txt_show_dice_result) }
    private val rollDiceBtn by lazy { requireView().findViewById<FloatingActionButton>(R.id.dice_roller_fab_btn_play) }
    private val shareBtn by lazy { requireView().findViewById<FloatingActionButton>(R.id.dice_roller_fab_btn_share) }
    private val bluffingModeCheckbox by lazy { requireView().findViewById<AppCompatCheckBox>(R.id.dice_roller_checkbox_bluffing) }
    private val bannerView by lazy { requireView().findViewById<AdView>(R.id.dice_roller_adView) }

    /**
     * The host must implement PurchaseView, whose countDailyPlay runs on every roll. Any other
     * host gets a ClassCastException with a message naming the context.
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
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_dice_roller, container, false)
        return mView
    }

    /**
     * initViews must run first because it sets the lateinit motionLayout that rollDice later uses.
     * setupDices, inside initContent, sets diceCount before any click can start a roll.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initContent()
        bindClicks()
    }

    private fun initViews() {
        motionLayout = mView.findViewById(R.id.dice_roller_include_title_bar)
        setupTitleBar()
    }

    private fun setupTitleBar() {
    }

    private fun bindClicks() {
        rollDiceBtn.setOnClickListener(clickListener)
        shareBtn.setOnClickListener(clickListener)
        backBtn.setOnClickListener(clickListener)
        selectDiceCountBtn.setOnClickListener(clickListener)
        selectGameModeBtn.setOnClickListener(clickListener)
        hiddenLayerBtn.setOnClickListener(clickListener)
    }

    /**
     * One SingleClickListener shared by all six buttons, dispatching on the clicked view's id.
     */
    private val clickListener = object : SingleClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                // rollDice must run before fillResultLayout: the layout step calls animateDice,
                // which reads diceValues[0] and needs the list already filled.
                R.id.dice_roller_fab_btn_play -> {
                    mainCallback.countDailyPlay()
                    rollDice()
                    fillResultLayout(diceContainer, diceCount)
                }
                R.id.dice_roller_fab_btn_share -> shareDice()
                // Pops the named entry inclusively, removing this screen too.
                R.id.dice_roller_lay_btn_back -> { requireFragmentManager().popBackStack("FRG_DICE_ROLLER_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE) }
                // Flips the stored flag; setupDices then reads it back into isBluffingMode and
                // clears the previous result.
                R.id.dice_roller_lay_btn_bluffing_area -> { preferences.diceBluffingMode = !isBluffingMode; setupDices() }
                R.id.dice_roller_lay_btn_dice_count -> showSetDicesDialog()
                // Only hides the overlay; the dice images drawn under it stay as they are.
                R.id.dice_roller_lay_btn_unlock_bluffing_mode -> hiddenLayer.visibility = View.GONE
            }
        }
    }

    private fun initContent() {
        setupDices()
        reloadBannerAd(bannerView)
    }

    /**
     * Shares only when the history sum is positive, so nothing is sent before the first roll. For
     * example, a roll of [2, 5, 1] gives sum 8 and the list text "[2, 5, 1]" together with the
     * dice count.
     */
    private fun shareDice() {
        var sum = 0
        for (i in diceHistoryValues) { sum += i }
        if (sum > 0) {
            val statisticsString = String.format(
                getString(
                    R.string.share_fun_dice_roller_text_contain,
                    diceCount,
                    sum,
                    diceHistoryValues.toString()
                )
            )
            keyboardHelper.shareText(statisticsString)
        }
    }

    /**
     * Returns a square, empty image sized by how many dice are shown. Up to three dice, each side
     * is a third of the screen width minus 30dp. On a 360dp screen that is 90dp, with 10dp side
     * and 64dp top and bottom margins. With more dice it is a fifth minus 18dp, 54dp on the same
     * screen, with 6dp and 24dp margins.
     */
    private fun createDiceImage(diceTotal: Int, screenWidthDp: Float): ImageView {
        val diceImg = ImageView(requireContext())
        val layParams: LinearLayout.LayoutParams
        if (diceTotal == 1 || diceTotal == 2 || diceTotal == 3) {
            layParams = LinearLayout.LayoutParams(
                DimensionConverter.dpToPx(requireContext(), (screenWidthDp / 3 - 30F)),
                DimensionConverter.dpToPx(requireContext(), (screenWidthDp / 3 - 30F))
            )
            layParams.setMargins(
                DimensionConverter.dpToPx(requireContext(), 10F),
                DimensionConverter.dpToPx(requireContext(), 64F),
                DimensionConverter.dpToPx(requireContext(), 10F),
                DimensionConverter.dpToPx(requireContext(), 64F)
            )
        } else {
            layParams = LinearLayout.LayoutParams(
                DimensionConverter.dpToPx(requireContext(), (screenWidthDp / 5 - 18F)),
                DimensionConverter.dpToPx(requireContext(), (screenWidthDp / 5 - 18F))
            )
            layParams.setMargins(
                DimensionConverter.dpToPx(requireContext(), 6F),
                DimensionConverter.dpToPx(requireContext(), 24F),
                DimensionConverter.dpToPx(requireContext(), 6F),
                DimensionConverter.dpToPx(requireContext(), 24F)
            )
        }
        diceImg.layoutParams = layParams
        return diceImg
    }

    /**
     * Builds one full-width, centered horizontal row for dice images. With hasMargin it adds an
     * 86dp bottom margin, used for the last row of a multi-row layout.
     */
    private fun createLineLayout(hasMargin: Boolean): LinearLayout {
        val layParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        if (hasMargin) { layParams.setMargins(0, 0, 0, DimensionConverter.dpToPx(requireContext(), 86F)) }

        val lineLayout = LinearLayout(requireContext())
        lineLayout.layoutParams = layParams
        lineLayout.gravity = Gravity.CENTER
        lineLayout.orientation = LinearLayout.HORIZONTAL
        return lineLayout
    }

    /**
     * Stores the dialog in the inherited dialog field and pre-fills the input with the current
     * count.
     */
    private fun showSetDicesDialog() {
        dialog = Dialog(requireContext(), R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_set_dice_count)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val editDicesNo = dialog?.findViewById<EditText>(R.id.dialog_set_dice_count_edit_value)
        val btnSave = dialog?.findViewById<Button>(R.id.dialog_set_dice_count_btn_save)
        val clearText = dialog?.findViewById<ImageView>(R.id.dialog_set_dice_count_img_btn_clear_edit)
        editDicesNo?.append(diceCount.toString())
        clearText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                editDicesNo?.text?.clear()
            }
        })

        // Empty input, a count below one and text that is not a number show an error toast and
        // keep the dialog open. Any other count is saved.
        btnSave?.setOnClickListener{
            if ((editDicesNo?.text.toString().toIntOrNull() ?: 0) > 0) {
                // Parsing again cannot throw here, since the check above already produced a number
                // greater than zero.
                preferences.diceCountValue = editDicesNo?.text.toString().toInt()
                setupDices()
                dialog?.dismiss()
            } else {
                showToast(getString(R.string.dialog_error_null_messages), true)
            }

        }
        dialog?.show()
    }

    /**
     * Applies the stored settings to the screen and clears any shown result.
     */
    private fun setupDices() {
        isBluffingMode = preferences.diceBluffingMode
        if (isBluffingMode) {
            // In bluffing mode the count is capped at 15 and the cap is written back to
            // preferences. A stored 20 becomes 15 and stays 15 after bluffing is switched off.
            if (preferences.diceCountValue > 15) {
                preferences.diceCountValue = 15
            }
        }
        diceCount = preferences.diceCountValue
        diceCountValue.text = diceCount.toString()
        bluffingModeCheckbox.isChecked = isBluffingMode
        if (isBluffingMode) {
            resultValue.visibility = View.INVISIBLE; shareBtn.visibility = View.INVISIBLE
        } else {
            resultValue.visibility = View.VISIBLE; shareBtn.visibility = View.VISIBLE
        }
        resultValue.text = "0"
        // In bluffing mode this call returns early, but the lines above have already hidden the
        // share button.
        showShareButton(false)
        diceContainer.removeAllViews()
    }

    /**
     * Clears both lists and the result area. It then draws each die uniformly from 1 to 6 into
     * both lists.
     */
    private fun rollDice() {
        showShareButton(false)
        diceContainer.removeAllViews()
        diceValues.clear()
        diceHistoryValues.clear()
        for (x in 0 until diceCount) {
            val rollAgain = (1..6).random()
            diceValues.add(rollAgain)
            diceHistoryValues.add(rollAgain)
        }
        // Only diceValues is shuffled; diceHistoryValues keeps the roll order for sharing.
        if (isBluffingMode) {
            diceValues.shuffle()
            hiddenLayer.visibility = View.VISIBLE
        } else {
            hiddenLayer.visibility = View.GONE
        }
        // Runs the title bar transition toward its end state on every roll.
        setKeepExpanded(false)
    }

    /**
     * Consumes one value per call. It sets that value's face image, plays the Spin animation and
     * adds the value to resultSum. For values [3, 4], the first call gives 3 and the second shows
     * 7, then resets resultSum to 0. The total text is updated even in bluffing mode, where it
     * stays invisible.
     */
    private fun animateDice(diceImage: ImageView) {
        diceImage.background = ContextCompat.getDrawable(requireContext(),
            when (diceValues[0]) {
                1 -> R.drawable.img_dice_one
                2 -> R.drawable.img_dice_two
                3 -> R.drawable.img_dice_three
                4 -> R.drawable.img_dice_four
                5 -> R.drawable.img_dice_five
                else -> R.drawable.img_dice_six
            }
        )
        ImageLoader.with(Spin()).playOn(diceImage)
        resultSum += diceValues[0]
        diceValues.removeAt(0)
        if (diceValues.size == 0) {
            resultValue.text = resultSum.toString()
            resultSum = 0
            showShareButton(true)
        }
    }

    /**
     * Lays out diceTotal images in rows, then animates each one.
     */
    private fun fillResultLayout(targetLayout: LinearLayout, diceTotal: Int) {
        targetLayout.removeAllViews()
        var currentLayout = createLineLayout(false)
        // Screen width in pixels divided by density gives the width in dp that createDiceImage
        // divides into columns.
        val screenWidthDp = DimensionConverter.getScreenWidth() / DimensionConverter.getDensity()
        for (x in 1..diceTotal) {
            currentLayout.addView(createDiceImage(diceTotal, screenWidthDp))
            // With more than four dice, a row is closed after every fifth image. The new row gets
            // the bottom margin when fewer than five dice remain. With 12 dice, rows close at 5
            // and 10; at 10 only 2 remain, so the third row has the margin. With exactly 5 or 10
            // dice, an empty row with the margin is added at the end.
            if (diceTotal > 4 && (x % 5 == 0)) {
                targetLayout.addView(currentLayout)
                currentLayout = if ((diceTotal - x) < 5) {
                    createLineLayout(true)
                } else {
                    createLineLayout(false)
                }
            }
        }
        targetLayout.addView(currentLayout)

        // Rows and their images are visited in order, left to right and top to bottom. The dice
        // therefore take values in that order, and the queue is emptied exactly at the last image.
        for (x: Int in 0 until targetLayout.childCount) {
            val lineLay: LinearLayout = targetLayout.getChildAt(x) as LinearLayout
            for (y: Int in 0 until lineLay.childCount) {
                animateDice(lineLay.getChildAt(y) as ImageView)
            }
        }

    }

    /**
     * Does nothing in bluffing mode, so the share button stays hidden there.
     */
    private fun showShareButton(flag: Boolean) {
        if (isBluffingMode) {
            return
        }
        if (flag) {
            shareBtn.visibility = View.VISIBLE
        } else {
            shareBtn.visibility = View.INVISIBLE
        }
    }

    // Runs the title bar MotionLayout transition in one direction or the other.
    private fun setKeepExpanded(setExpanded: Boolean) {
        if (setExpanded) motionLayout.transitionToStart() else motionLayout.transitionToEnd()
    }

    companion object {
        /**
         * Stores the given flag in the fragment arguments under its key.
         */
        fun newInstance(pageNo: Boolean): DiceRollerFragment = DiceRollerFragment().apply {
            arguments = bundleOf("DICE_ROLLER_PAGE_OBJ_KEY" to pageNo)
        }
    }

    /**
     * Leaves the screen the same way as the back button, but only outside bluffing mode; in
     * bluffing mode the call does nothing.
     */
    fun closeIfNotBluffing() {
        if (!isBluffingMode) { requireFragmentManager().popBackStack("FRG_DICE_ROLLER_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE) }
    }
}
