/*
 * Edits one stored list: a ListData taken from the fragment arguments is shown as a title plus
 * numbered editable rows built from its JSON array of items. The user can rename it, add or delete
 * rows, and save. onViewCreated reads the arguments, registers the observers, binds the data and
 * then attaches click handlers. Save gathers the non-empty row texts and passes the updated
 * ListData to ListEditViewModel.editList. Its result observer reports the outcome and tells the
 * host to refresh. A rename goes through TitleViewModel's duplicate check, and dataChanged records
 * unsaved edits so that leaving asks for confirmation.
 */
package vic.tools.random.pick.listedit

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.get
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.fragment_list_edit.*
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.viewmodel.listEdit.ListEditViewModel
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.config.LocaleProvider
import vic.tools.random.pick.base.titles.TitleViewModel
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.slide.SlideFadeOut
import vic.tools.random.pick.animation.rotate.ScalePulse
import vic.tools.random.pick.util.SingleClickListener

class ListEditFragment : BaseAdFragment() {

    /**
     * Assigned in onAttach; it is used only after a successful save, to make the host refresh its
     * list pages.
     */
    private lateinit var mainCallback: PurchaseView

    /**
     * Each lazy view lookup keeps the first view it finds for the life of this fragment instance,
     * so its first access must come after onCreateView has inflated the layout.
     */
    private val backLayout by lazy {
        list_edit_lay_btn_back
    }
    private val titleAreaLayout by lazy {
        list_edit_lay_btn_title_name_area
    }
    private val addLayout by lazy {
        list_edit_lay_btn_add
    }
    private val saveLayout by lazy {
        list_edit_lay_btn_save
    }
    private val inputArea by lazy {
        list_edit_lay_dynamic_input_area
    }
    private val nameValueText by lazy {
        list_edit_txt_name_value
    }
    private val hideListNameText by lazy {
        list_edit_txt_hide_list_name
    }

    private val adView by lazy {
        list_edit_adView
    }

    private val listEditViewModel by viewModel<ListEditViewModel>()
    private val keyCheckViewModel by viewModel<TitleViewModel>()


    private lateinit var rootView: View
    /**
     * Stays null until readArguments finds arguments; every use below goes through a null-safe
     * call.
     */
    private var listData: ListData? = null
    /**
     * Set by any keystroke, row deletion or accepted rename; cleared at the end of loadItems and
     * after a successful save. handleBack reads it to decide whether to ask before leaving.
     */
    private var dataChanged: Boolean = false
    /**
     * Holds the title typed in the rename dialog between the checkTitleExists request and the
     * observer's answer, since the check's result does not carry the title.
     */
    private var pendingTitle: String = ""
    // The title the list has in storage; the list's own row does not count as a duplicate.
    private var storedTitle: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity must implement PurchaseView. Save success is reported through it.
            mainCallback = context as PurchaseView
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // readArguments must run before bindData, which reads listData. The observers it registers
        // use viewLifecycleOwner, which exists only once the view has been created.
        readArguments()
        bindData()
        setClickListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is kept so that the rename observer can hide the keyboard from it.
        return inflater.inflate(R.layout.fragment_list_edit, container, false).also { rootView = it }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the keyboard for whatever view still has focus in the activity, if any.
        keyboardHelper.toggleKeyboard(activity?.currentFocus, false)
    }

    //region Initialization
    private fun bindData() {
        // The visible title and the hidden title text both show the key name, and the rename
        // observer keeps them in step.
        nameValueText.text = listData?.keyName
        hideListNameText.text = listData?.keyName
        loadItems(listData?.listContain)
        //載入廣告
        reloadBannerAd(adView)
    }

    /**
     * Casts the "LIST_EDIT_OBJ_KEY" entry set by newInstance to ListData. storedTitle captures the
     * name the list had when it was opened.
     */
    private fun readArguments() {
        arguments?.let {
            listData = it.get("LIST_EDIT_OBJ_KEY") as ListData
            storedTitle = listData?.keyName
        }
        //處理ViewModel觀察者
        observeViewModels()
    }

    private fun setClickListeners() {
        backLayout.setOnClickListener(clickListener)
        titleAreaLayout.setOnClickListener(clickListener)
        addLayout.setOnClickListener(clickListener)
        saveLayout.setOnClickListener(clickListener)
    }
    //endregion

    //region Observer
    private fun observeViewModels() {
        // Status 0 is the only success case. On success, storedTitle moves to the saved name so
        // the duplicate check then ignores that new name.
        listEditViewModel.resultLiveData.observe(viewLifecycleOwner) {
            if (it.status != 0) {
                showToast(getString(R.string.list_edit_list_data_save_fail), true)
            } else {
                showToast(getString(R.string.list_add_list_data_store_success), true)
                dataChanged = false
                storedTitle = listData?.keyName
                mainCallback.refreshListPages()
            }
        }
        keyCheckViewModel.observeContainExists().observe(viewLifecycleOwner) {
            // A title that already exists is refused unless it is the list's own stored name. For
            // example, stored "Food" renamed in memory to "Drinks" and then back to "Food" is
            // accepted even though "Food" exists.
            if (it && pendingTitle != storedTitle) {
                showToast(getString(R.string.list_add_add_same_key_title), true)
            } else {
                // The rename changes only the in-memory ListData; it reaches storage only on the
                // next save, which is why dataChanged is set.
                listData?.keyName = pendingTitle
                nameValueText.text = listData?.keyName
                hideListNameText.text = listData?.keyName
                keyboardHelper.toggleKeyboard(rootView, false)
                dataChanged = true
                // Closes the rename dialog, which stays open until this observer accepts the
                // title.
                dialog?.dismiss()
            }
        }
    }
    //endregion

    //region Click listener
    private val clickListener = object : SingleClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.list_edit_lay_btn_back -> handleBack()
                R.id.list_edit_lay_btn_title_name_area -> showTitleNameDialog(listData?.keyName)
                R.id.list_edit_lay_btn_add -> addInputItem()
                R.id.list_edit_lay_btn_save -> {
                    val dataArr = JSONArray()
                    val inputCount = inputArea.childCount

                    // Row count is checked before any text is read. With a threshold of 20, 21
                    // rows show the maximum toast and nothing is saved. addInputItem already stops
                    // at 20, so this mainly catches lists loaded with more rows.
                    if (inputCount > LocaleProvider.getThreshold()) {
                        val toastMsg: String = String.format(getString(R.string.list_add_add_content_maximum), LocaleProvider.getThreshold())
                        showToast(toastMsg, true)
                        return
                    }
                    // Blank rows are skipped, so the saved array holds only the rows with text, in
                    // their on-screen order.
                    for (i in 0 until inputCount) {
                        val index = inputArea.getChildAt(i)
                        val inputView: EditText? = index.findViewById(R.id.dialog_list_add_txt_list_item_content)

                        if (inputView != null && inputView.text.toString() != "") {
                            dataArr.put(inputView.text.toString())
                        }
                    }

                    // At least two non-empty entries are needed. For example, rows "a", "" and "b"
                    // give two entries and are saved; "a" alone shows the need-two toast; all
                    // blank shows the empty toast.
                    if (dataArr.length() >= 2) {
                        listData?.let {
                            it.listContain = dataArr.toString()
                            // The new item list is stored as a JSON array string together with the
                            // current time in milliseconds.
                            it.updateTime = System.currentTimeMillis()
                            listEditViewModel.editList(it)
                        }
                    } else if (dataArr.length() == 1) {
                        showToast(getString(R.string.list_add_add_content_need_more_than_two), true)
                    } else {
                        showToast(getString(R.string.list_add_add_content_empty), true)
                    }
                }
            }
        }
    }

    fun handleBack() {
        if (dataChanged) {
            showUnsavedDialog()
        } else {
            // Pops the back stack up to and including the entry named "FRG_LIST_EDIT_TAG".
            parentFragmentManager.popBackStack("FRG_LIST_EDIT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
    //endregion

    private fun renumberItems(layout: LinearLayout) {
        // Numbers are positional and one-based, rebuilt after a deletion so no gap remains.
        // Deleting the second of three rows leaves "1." and "2.".
        for (i in 0 until layout.childCount) {
            val index = layout.getChildAt(i)
            val txtNumber = index.findViewById<TextView>(R.id.dialog_list_add_txt_list_item_count)
            txtNumber.text = "${i + 1}."
        }
    }

    private fun addInputItem() {
        val inputCount = inputArea.childCount

        // Uses >= here, so with a threshold of 20 a 21st row can never be added.
        if (inputCount >= LocaleProvider.getThreshold()) {
            val toastMsg: String = String.format(getString(R.string.list_add_add_content_maximum), LocaleProvider.getThreshold())
            showToast(toastMsg, true)
            return
        }

        // New ids continue after the id of the last row
        var startId = if (inputCount > 0) {
            // Loaded rows get ids 1..n and each new row gets the last row's id plus one, so ids
            // keep rising in child order. The new id is therefore larger than every existing one,
            // even after deletions: with ids 1, 2, 3, deleting 2 and adding gives 4.
            inputArea[inputCount - 1].id + 1
        } else 0x01

        var index = inputCount + 1

        // The range has one element, so the body runs once per call.
        for (i in startId..startId) {
            val listItemView = LayoutInflater.from(mContext).inflate(R.layout.custom_list_add_dynamic_input_layout, null)
            val txtNumber = listItemView.findViewById<TextView>(R.id.dialog_list_add_txt_list_item_count)
            val editText = listItemView.findViewById<EditText>(R.id.dialog_list_add_txt_list_item_content)
            val deleteLayout = listItemView.findViewById<FrameLayout>(R.id.dialog_list_add_lay_btn_delete)
            txtNumber.text = "${index++}."

            // beforeTextChanged fires before every edit, so any typing marks the list as changed.
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    dataChanged = true
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // The row and its delete button share one id. A ViewGroup's findViewById checks each
            // child itself before that child's descendants, so the delete handler's lookup in
            // inputArea returns the row, not the button.
            listItemView.id = startId
            deleteLayout.apply {
                id = startId
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val removeView = inputArea.findViewById<View>(view!!.id)
                        // Removal waits for the 100 ms fade to end; the row is then detached and
                        // the remaining rows renumbered.
                        val fade = ImageLoader.with(SlideFadeOut())
                        fade.duration(100L)
                        fade.withListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                dataChanged = true
                                inputArea.removeView(removeView)
                                renumberItems(inputArea)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationStart(animation: Animator) {
                            }

                        })
                        fade.playOn(removeView)
                    }
                })
            }

            // The new row is attached before the pulse animation runs on it. It then takes focus
            // and the keyboard opens for it.
            inputArea.addView(listItemView)
            val scaleZoom = ImageLoader.with(ScalePulse())
            scaleZoom.duration(100L)
            scaleZoom.playOn(listItemView)
            editText.requestFocus()
            keyboardHelper.toggleKeyboard(editText, true)
            startId++
        }
    }

    private fun loadItems(jsonStr: String?) {
        // Expects listContain to be a JSON array; getString turns each element into its string
        // form for the row.
        val tempArr = JSONArray(jsonStr)
        val length: Int = tempArr.length()

        for (i in 0 until length) {
            val listItemView = LayoutInflater.from(mContext).inflate(R.layout.custom_list_add_dynamic_input_layout, null)
            val txtNumber = listItemView.findViewById<TextView>(R.id.dialog_list_add_txt_list_item_count)
            val editText = listItemView.findViewById<EditText>(R.id.dialog_list_add_txt_list_item_content)
            val deleteLayout = listItemView.findViewById<FrameLayout>(R.id.dialog_list_add_lay_btn_delete)
            txtNumber.text = "${i + 1}."

            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    dataChanged = true
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
            // append goes through the text watcher and sets dataChanged, which the reset at the
            // end of this method undoes.
            editText.append(tempArr.getString(i))
            // Ids start at 1, matching the 0x01 start in addInputItem when the area is empty.
            listItemView.id = i + 1
            deleteLayout.apply {
                id = i + 1
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val removeView = inputArea.findViewById<View>(view!!.id)

                        val fade = ImageLoader.with(SlideFadeOut())
                        fade.duration(100L)
                        fade.withListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                dataChanged = true
                                inputArea.removeView(removeView)
                                renumberItems(inputArea)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationStart(animation: Animator) {
                            }

                        })
                        fade.playOn(removeView)
                    }
                })
            }
            inputArea.addView(listItemView)
        }
        // Loading rows is not an edit, so the flag set by the watchers during loading is cleared
        // here.
        dataChanged = false
    }

    /**
     * The dialog is stored in the shared dialog field, so the rename observer's dismiss acts on
     * it.
     */
    private fun showTitleNameDialog(title: String?) {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_add_list_edit_list_title_name)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val dialogTitleInput: EditText? = dialog?.findViewById(R.id.dialog_add_list_txt_title_name)
        val dialogSaveBtn: Button? = dialog?.findViewById(R.id.dialog_add_list_btn_save)
        if (title != null) {
            dialogTitleInput?.setText(title)
        }

        if (dialogSaveBtn != null) {
            dialogSaveBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // An empty title is refused and the dialog stays open.
                    if (dialogTitleInput?.text.toString() == "") {

                        showToast(getString(R.string.list_add_title_empty), true)
                    } else {
                        pendingTitle = dialogTitleInput?.text.toString()
                        // An unchanged title closes the dialog without a storage check. Any other
                        // title waits for the keyCheckViewModel observer to accept or refuse it.
                        if (pendingTitle != listData?.keyName) {
                            keyCheckViewModel.checkTitleExists(pendingTitle)
                        } else {
                            dialog?.dismiss()
                        }
                    }
                }
            })
        }
        dialog?.show()
    }

    private fun showUnsavedDialog() {
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_add_list_data_no_saving)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Not cancelable, so the user must choose between leaving and going back to editing.
        dialog?.setCancelable(false)
        val dialogLeaveBtn: Button? = dialog?.findViewById(R.id.add_list_data_no_saving_btn_leave)
        val dialogCancelBtn: Button? = dialog?.findViewById(R.id.add_list_data_no_saving_btn_back)
        if (dialogLeaveBtn != null) {
            dialogLeaveBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog?.dismiss()
                    // Leaving discards unsaved rows and titles and pops the same back stack entry
                    // as handleBack.
                    parentFragmentManager.popBackStack("FRG_LIST_EDIT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            })
        }
        if (dialogCancelBtn != null) {
            dialogCancelBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Going back only closes the dialog; dataChanged stays true, so the next back
                    // press asks again.
                    dialog?.dismiss()

                }
            })
        }
        dialog?.show()
    }

    companion object {
        /**
         * Puts the ListData into the arguments under the key that readArguments reads. bundleOf
         * throws for values a Bundle cannot hold, so ListData must be a type it accepts.
         */
        fun newInstance(listData: ListData): ListEditFragment {
            return ListEditFragment().apply {
                arguments = bundleOf("LIST_EDIT_OBJ_KEY" to listData)
            }
        }
    }
}
