/*
 * Lets the user choose one stored list of questions and one of answers, then draws a random index,
 * shows the question at that index with a ripple, and shows the answer at the same index in a
 * dialog when the question area is tapped. loadListData asks the view model for both saved list
 * ids, and the observers registered in observeViewModel parse each list's JSON content into
 * questionArray and answerArray and show or hide the play button. Changing a list goes through
 * isQuestionMode: the two list buttons set it before loadTitles, so the titles observer knows
 * which current list to preselect and the save listener knows which preference to write. The host
 * context must implement PurchaseView, which onAttach checks.
 */
package vic.tools.random.pick.carddraw

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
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
import androidx.core.graphics.drawable.toDrawable
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdView
import com.google.android.material.color.MaterialColors
import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.getViewModel

import kotlin.math.min

import vic.tools.random.pick.R
import vic.tools.random.pick.base.items.ItemViewModel
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.rotate.RippleEffect
import vic.tools.random.pick.util.DimensionUtils
import vic.tools.random.pick.util.SingleClickListener
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.ui.activity.PurchaseView

/**
 * Both dialogs are kept in the single dialog field, so each show replaces it and the dismiss calls
 * below close whichever dialog was opened last.
 */
class ListQAndAFragment : BaseAdFragment() {

    companion object {
        /**
         * Bundle key under which newInstance stores its boolean argument.
         */
        private const val PAGE_OBJ_KEY: String = "list_q_and_a_PAGE_OBJ_KEY"

        /**
         * Builds the fragment with questionModeBoolean placed in its arguments under PAGE_OBJ_KEY.
         */
        fun newInstance(questionModeBoolean: Boolean): ListQAndAFragment {
            return ListQAndAFragment().apply {
                arguments = bundleOf(PAGE_OBJ_KEY to questionModeBoolean)
            }
        }
    }

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private lateinit var mView: View

    /**
     * Assigned in onAttach, so the click handlers that call countDailyPlay and openListManager
     * rely on the fragment being attached first.
     */
    private lateinit var mMainCallback: PurchaseView

    /**
     * Last list received by the question observer. It is passed to the select dialog so the
     * current choice starts checked.
     */
    private var questionListData: ListData? = null
    private var answerListData: ListData? = null
    /**
     * Set by the two list buttons. It tells both the titles observer and SelectDialogSaveListener
     * whether the dialog is editing the question list or the answer list.
     */
    private var isQuestionMode = false
    /**
     * Index drawn by showRandomQuestion. answerClickListener reads the answer at this same index,
     * which pairs answers with questions by position.
     */
    private var currentIndex = 0

    /**
     * Each view is looked up on first use through requireView, so none may be touched before
     * onCreateView has returned a view.
     */
    private val btnBack: FrameLayout by lazy { requireView().findViewById(R.id.list_q_and_a_lay_btn_back) }
    private val btnEditList: FrameLayout by lazy { requireView().findViewById(R.id.list_q_and_a_lay_btn_edit_list) }
    private val noDataLayout: FrameLayout by lazy { requireView().findViewById(R.id.list_q_and_a_lay_no_data_show) }
    private val btnListQuestion: FrameLayout by lazy { requireView().findViewById(R.id.list_q_and_a_lay_btn_list_question) }
    private val btnListAnswer: FrameLayout by lazy { requireView().findViewById(R.id.list_q_and_a_lay_btn_list_answer) }
    private val questionArea: FrameLayout by lazy { requireView().findViewById(R.id.list_q_and_a_lay_question_area) }
    private val txtOneQuestion: TextView by lazy { requireView().findViewById(R.id.list_q_and_a_txt_list_one_question) }
    private val txtQuantityQuestion: TextView by lazy { requireView().findViewById(R.id.list_q_and_a_txt_list_quantity_question) }
    private val txtNameAnswer: TextView by lazy { requireView().findViewById(R.id.list_q_and_a_txt_list_name_answer) }
    private val txtQuantityAnswer: TextView by lazy { requireView().findViewById(R.id.list_q_and_a_txt_list_quantity_answer) }
    private val txtQuestionShow: TextView by lazy { requireView().findViewById(R.id.list_q_and_a_txt_question_show) }
    private val txtClickHintShow: TextView by lazy { requireView().findViewById(R.id.list_q_and_a_txt_click_hint_show) }
    private val txtQuestionListName: TextView by lazy { requireView().findViewById(R.id.list_q_and_a_txt_question_list_name) }
    private val txtAnswerListName: TextView by lazy { requireView().findViewById(R.id.list_q_and_a_txt_answer_list_name) }
    private val fabBtnPlay: FloatingActionButton by lazy { requireView().findViewById(R.id.list_q_and_a_fab_btn_play) }
    private val adView: AdView by lazy { requireView().findViewById(R.id.list_q_and_a_adView) }

    /**
     * These start empty, so the play button stays hidden until both observers have delivered lists
     * with entries. Each observer update replaces them with freshly parsed arrays.
     */
    private var questionArray = JSONArray()
    private var answerArray = JSONArray()

    private val viewModel: ItemViewModel by lazy { getViewModel<ItemViewModel>() }

    /**
     * One listener serves all five controls and chooses the action by the clicked view's id.
     */
    private val controlClickListener = object : SingleClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.list_q_and_a_fab_btn_play -> {
                    // countDailyPlay runs before the question is picked and revealed with the
                    // ripple.
                    mMainCallback.countDailyPlay()
                    showRandomQuestion()
                }
                R.id.list_q_and_a_lay_btn_back -> {
                    // Pops everything up to and including the Q&A entry
                    parentFragmentManager.popBackStack(
                        "FRG_Q_AND_A_TAG",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                }
                R.id.list_q_and_a_lay_btn_edit_list -> {
                    mMainCallback.openListManager()
                }
                R.id.list_q_and_a_lay_btn_list_question -> {
                    // The mode is set before loadTitles so that, when the titles arrive, the
                    // dialog preselects the question list and saving writes the question
                    // preference.
                    setQuestionMode(true)
                    viewModel.loadTitles()
                }
                R.id.list_q_and_a_lay_btn_list_answer -> {
                    setQuestionMode(false)
                    viewModel.loadTitles()
                }
            }
        }
    }

    /**
     * Reads answerArray at currentIndex, the index of the question now on screen. For example,
     * with the question drawn at index 2, the dialog shows answer entry 2.
     */
    private val answerClickListener = object : SingleClickListener(500) {
        override fun onSingleClick(v: View) {
            val jsonArrayTemp = JSONArray(answerArray.toString())
            val answerRandom = jsonArrayTemp[currentIndex].toString()

            showAnswerDialog(answerRandom)
        }
    }

    /**
     * Builds a radio button for each stored list. A button's id is the list's id, so the checked
     * button's id is the value the save listener stores. The dialog cannot be cancelled, which
     * leaves the save button as the only way to close it.
     */
    private fun showSelectListDialog(listData: List<ListData>, oldSelectListData: ListData?) {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.let {
            it.setContentView(R.layout.custom_dialog_select_list)
            it.window?.apply {
                setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
                setGravity(Gravity.CENTER)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            it.setCancelable(false)

            val radioGroup = it.findViewById<RadioGroup>(R.id.dialog_list_select_radio_group)
            val btnSave = it.findViewById<Button>(R.id.dialog_list_select_btn_save)
            val scrollView = it.findViewById<ScrollView>(R.id.dialog_list_select_scroll_view)

            listData.forEach { item ->
                val radioButton = AppCompatRadioButton(mContext)
                radioButton.apply {
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.setMargins(
                        DimensionUtils.dpToPx(mContext, 16f),
                        DimensionUtils.dpToPx(mContext, 8f),
                        DimensionUtils.dpToPx(mContext, 16f),
                        0
                    )
                    setPadding(DimensionUtils.dpToPx(mContext, 8f), 0, DimensionUtils.dpToPx(mContext, 8f), 0)
                    setLayoutParams(layoutParams)
                    textSize = 22f
                    text = item.keyName
                    // RadioGroup tracks the checked child by view id. SelectDialogSaveListener
                    // later writes this id to preferences as the chosen list id.
                    id = item.id
                    buttonTintList = ColorStateList.valueOf(
                        MaterialColors.getColor(mContext, R.attr.colorPrimary, Color.GRAY)
                    )

                    // The current list is matched by keyName, not by id, when deciding which
                    // button starts checked.
                    if (item.keyName == oldSelectListData?.keyName)
                        isChecked = true
                    //add RadioButton to RadioGroup.
                    radioGroup?.addView(this)
                }
            }

            if (radioGroup != null && radioGroup.childCount > 0) {
                // The dialog is shown whenever there are lists. With no stored selection or no
                // name match, nothing is checked.
                // Button positions are known only after layout, so scrolling waits for the
                // first global layout. The listener then removes itself so it runs once.
                radioGroup.viewTreeObserver?.addOnGlobalLayoutListener(
                    ScrollToCheckedListener(radioGroup, this, scrollView, btnSave)
                )

                // The save listener receives the same group and fragment, so it can read the
                // checked id and the current mode.
                btnSave?.let { btn ->
                    btn.setOnClickListener(
                        SelectDialogSaveListener(radioGroup, this, scrollView, btnSave)
                    )
                }

                it.show()
            }
        }
    }

    /**
     * Shows one answer in a dialog that cannot be cancelled. Only the confirm button dismisses it,
     * through the shared dialog field.
     */
    private fun showAnswerDialog(answerRandom: String) {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.let {
            it.setContentView(R.layout.custom_dialog_q_and_a_answer)
            it.window?.apply {
                setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            it.setCancelable(false)

            val btnConfirm: Button? = it.findViewById(R.id.dialog_q_and_a_btn_confirm)
            val txtAnswer: TextView? = it.findViewById(R.id.dialog_q_and_a_txt_answer)
            txtAnswer?.text = answerRandom

            btnConfirm?.setOnClickListener {
                dialog?.dismiss()
            }

            it.show()
        }
    }

    /**
     * Requests the saved question and answer list ids. The results arrive through the observers in
     * observeViewModel. It runs during setup and again after a new list is saved.
     */
    private fun loadListData() {
        viewModel.pickItem(preferences.qAndAListOneID, true)
        viewModel.pickItem(preferences.qAndAListTwoID, false)
    }

    /**
     * The draw range is bounded by the shorter list, so every drawn index exists in both arrays.
     * For example, 5 questions and 3 answers give maxNumber 2 and an index from 0 to 2, so
     * questions 3 and 4 are never drawn. Play is visible only when both lists have entries, which
     * keeps maxNumber at 0 or more when tapped.
     */
    private fun showRandomQuestion() {
        val jsonArrayTemp = JSONArray(questionArray.toString())
        val answerTemp = JSONArray(answerArray.toString())
        val maxNumber = min(jsonArrayTemp.length(), answerTemp.length()) - 1
        currentIndex = (0..maxNumber).random()
        val question = jsonArrayTemp[currentIndex].toString()
        setQuestionVisible(true, question)
    }

    private fun hideQuestion() {
        setQuestionVisible(false)
    }

    /**
     * Only stores the flag. The caller then loads titles, and the observer reads the flag.
     */
    private fun setQuestionMode(boolean: Boolean) {
        if (boolean) {
            isQuestionMode = true
        } else {
            isQuestionMode = false
        }
    }

    /**
     * The hint and the question area are shown or hidden together. The ripple replays on every
     * show, and hiding also clears the old question text.
     */
    private fun setQuestionVisible(isShow: Boolean, question: String = "") {
        if (isShow) {
            txtClickHintShow.visibility = View.VISIBLE
            questionArea.visibility = View.VISIBLE
            txtQuestionShow.text = question
            ImageLoader.with(RippleEffect()).playOn(questionArea)
        } else {
            txtClickHintShow.visibility = View.GONE
            questionArea.visibility = View.GONE
            txtQuestionShow.text = ""
        }
    }

    /**
     * The no-data layout and the play button are shown in turn, never both at once. INVISIBLE
     * keeps their layout space, so the screen does not shift when they swap.
     */
    private fun setPlayButtonVisible(isShow: Boolean) {
        if (isShow) {
            noDataLayout.visibility = View.INVISIBLE
            fabBtnPlay.visibility = View.VISIBLE
        } else {
            noDataLayout.visibility = View.VISIBLE
            fabBtnPlay.visibility = View.INVISIBLE
        }
    }

    /**
     * The question area gets its own listener because tapping it shows the answer rather than a
     * control action.
     */
    private fun bindClickListeners() {
        fabBtnPlay.setOnClickListener(controlClickListener)
        btnBack.setOnClickListener(controlClickListener)
        btnEditList.setOnClickListener(controlClickListener)
        btnListQuestion.setOnClickListener(controlClickListener)
        btnListAnswer.setOnClickListener(controlClickListener)
        questionArea.setOnClickListener(answerClickListener)
    }

    private fun setupViews() {
        // Observers are registered before loadListData triggers the loads, so their
        // results update the views.
        observeViewModel()
        // The screen starts with no question and no play button until both lists have arrived.
        hideQuestion()
        setPlayButtonVisible(false)
        loadListData()
        reloadBannerAd(adView)
    }

    private fun observeViewModel() {
        // The observers are tied to viewLifecycleOwner, so they stop delivering once the view is
        // destroyed.
        viewModel.observePickedItem().observe(viewLifecycleOwner, object : Observer<ListData?> {
            override fun onChanged(data: ListData?) {
                // Any new question list hides the shown question, because currentIndex may not
                // match the new contents.
                setQuestionVisible(false)
                questionListData = data
                if (questionListData != null) {
                    questionListData?.let {
                        // listContain is parsed as a JSON array of entries, and its length is the
                        // count shown beside the list name.
                        questionArray = JSONArray(it.listContain)
                        txtOneQuestion.text = it.keyName
                        txtQuestionListName.text = it.keyName
                        val data =
                            "${getString(R.string.list_data_item_quantity)}${questionArray.length()}"
                        txtQuantityQuestion.text = data
                        // Play is shown only while both lists have entries, since a question
                        // needs an answer at the same index.
                        if (questionArray.length() != 0 && answerArray.length() != 0)
                            setPlayButtonVisible(true)
                        else setPlayButtonVisible(false)
                    }
                } else {
                    // With no question list, play stays hidden whatever the answer list holds.
                    setPlayButtonVisible(false)
                }
            }
        })
        // Mirrors the question observer for the answer list. It fills answerArray and the answer
        // labels and applies the same both-lists-non-empty rule to the play button.
        viewModel.observeUnpickedItem().observe(viewLifecycleOwner, object : Observer<ListData?> {
            override fun onChanged(data: ListData?) {
                setQuestionVisible(false)
                answerListData = data
                if (answerListData != null) {
                    answerListData?.let {
                        answerArray = JSONArray(it.listContain)
                        txtNameAnswer.text = it.keyName
                        txtAnswerListName.text = it.keyName
                        val data = "${getString(R.string.list_data_item_quantity)}${answerArray.length()}"
                        txtQuantityAnswer.text = data
                        if (answerArray.length() != 0 && questionArray.length() != 0)
                            setPlayButtonVisible(true)
                        else setPlayButtonVisible(false)
                    }
                } else {
                    setPlayButtonVisible(false)
                }
            }
        })
        // Opens the select dialog for whichever list the last tapped button chose, preselecting
        // that side's current list. The list is asserted non-null.
        viewModel.observeTitles().observe(viewLifecycleOwner, object : Observer<List<ListData>> {
            override fun onChanged(list: List<ListData>?) {
                if (isQuestionMode)
                    showSelectListDialog(list!!, questionListData)
                else showSelectListDialog(list!!, answerListData)
            }
        })
    }

    /**
     * Views and observers are set up before the click listeners are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        bindClickListeners()
    }

    /**
     * Keeps the host as mMainCallback. A host that does not implement PurchaseView makes attach
     * fail with ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PurchaseView) {
            mMainCallback = context
        } else {
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_list_q_and_a, container, false)
        return mView
    }

    /** Scrolls the list dialog so the checked entry is visible once laid out. */
    class ScrollToCheckedListener(
        private val group: RadioGroup, private val fragment: ListQAndAFragment,
        private val scrollView: ScrollView?, private val button: Button?
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val selectedButton = fragment.dialog?.findViewById<View>(
                group.checkedRadioButtonId
            ) as AppCompatRadioButton?
            // top is measured within the radio group, so this scrolls the checked entry toward the
            // top of the scroll view. With nothing checked it stays at the top.
            scrollView?.smoothScrollBy(0, selectedButton?.top ?: 0)
            group.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
    }

    /** Stores the checked list as question or answer list and closes the dialog. */
    class SelectDialogSaveListener(
        private val group: RadioGroup, private val fragment: ListQAndAFragment,
        private val scrollView: ScrollView?, private val button: Button?
    ) : View.OnClickListener {
        /**
         * Checks every radio button. The cast relies on the group holding only the buttons added
         * in showSelectListDialog. The checked button's id is saved to the question or answer
         * preference, depending on the mode, and both lists are reloaded. With nothing checked the
         * preferences stay unchanged and the dialog simply closes.
         */
        override fun onClick(view: View?) {
            for (i in 0 until group.childCount) {
                val radioButton = group.getChildAt(i) as AppCompatRadioButton
                if (radioButton.isChecked) {
                    if (fragment.isQuestionMode) {
                        fragment.preferences.qAndAListOneID = radioButton.id
                    } else {
                        fragment.preferences.qAndAListTwoID = radioButton.id
                    }
                    fragment.loadListData()
                }
            }
            // Dismisses through the shared dialog field, which holds this select dialog while it
            // is open.
            fragment.dialog?.dismiss()
        }
    }
}
