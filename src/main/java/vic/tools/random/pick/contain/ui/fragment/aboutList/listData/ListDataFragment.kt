/*
 * Lists the user's saved lists in a RecyclerView and lets them start a new list, copy a list under
 * a new name, open a list for editing or delete it. A three-state MotionLayout chain (setOne,
 * setTwo, setThree) slides a title input area open and shut, stepping through setTwo each way.
 * onViewCreated registers the TitleViewModel observers first and then asks for the titles. Every
 * result (title list, duplicate check, delete, save) comes back through those LiveData observers,
 * which rebuild the list, show errors or call the host activity. The host must implement
 * PurchaseView, and inputOpen and transitionLocked are shared between the click handlers and the
 * transition listener.
 */
package vic.tools.random.pick.contain.ui.fragment.aboutList.listData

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
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel

import vic.tools.random.pick.R
import vic.tools.random.pick.base.titles.TitleViewModel
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.contain.ui.fragment.aboutList.listData.adapter.ListDataAdapter
import vic.tools.random.pick.contain.ui.fragment.aboutList.listData.adapter.ListDataForListDataItem
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.SingleClickListener

class ListDataFragment : BaseAdFragment() {
    /**
     * Each view is looked up on first access through requireView(), so none may be touched before
     * onCreateView has returned, or requireView throws IllegalStateException.
     */
    private val backButton: FrameLayout by lazy { requireView().findViewById(R.id.list_data_lay_btn_back) }
    private val sampleButton: FrameLayout by lazy { requireView().findViewById(R.id.list_data_lay_btn_sample_list_data) }
    private val recyclerView: RecyclerView by lazy { requireView().findViewById(R.id.list_data_recycleView) }
    private val titleEdit: EditText by lazy { requireView().findViewById(R.id.list_data_edit_list_title) }
    private val addButton: Button by lazy { requireView().findViewById(R.id.list_data_btn_create) }
    private val errorText: TextView by lazy { requireView().findViewById(R.id.list_data_txt_error_show) }

    private val viewModel: TitleViewModel by viewModel()
    /**
     * Backing list handed to the adapter; the positions passed to itemClickListener index straight
     * into it.
     */
    private val listItems = ArrayList<ListDataForListDataItem>()

    private var inputOpen = false // input area is opened status
    /**
     * Set by the open and close taps and cleared only when the chain settles at setOne or
     * setThree; while set, further taps on either button are ignored.
     */
    private var transitionLocked = false // transition locked

    private lateinit var wLayMotionLayout : MotionLayout
    private lateinit var wBtnOpenInputArea : CardView
    private lateinit var wBtnCloseInputArea : ImageView
    private lateinit var mView: View
    private lateinit var mAdapter : ListDataAdapter

    private lateinit var mMainCallback: PurchaseView

    private val buttonClickListener = object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            when (view.id) {
                // Pops back to the entry named FRG_LIST_DATA_TAG and removes that entry as well.
                R.id.list_data_lay_btn_back -> parentFragmentManager.popBackStack("FRG_LIST_DATA_TAG",FragmentManager.POP_BACK_STACK_INCLUSIVE)
                R.id.list_data_btn_create -> {
                    // Only an empty string is rejected here; a title of spaces passes on to the
                    // duplicate check.
                    if (titleEdit.text.toString() == "") {
                        setErrorText(getString(R.string.list_add_title_empty),true)
                    } else {
                        // The answer arrives asynchronously in the observeContainExists observer,
                        // which either shows an error or opens the add page.
                        viewModel.checkTitleExists(titleEdit.text.toString())
                    }
                }
                R.id.list_data_lay_btn_sample_list_data -> mMainCallback.openPage("FRG_SAMPLE_LIST_DATA_TAG",true)
            }
        }
    }

    private val inputTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = Unit
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        // Any edit hides a previous error message.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            setErrorText("",false)
        }
    }

    private val itemClickListener = object : ListDataAdapter.OnItemClickListener{
        override fun onItemClick(view: View, position: Int) {
            when(view.id) {
                // keyName and containString of the tapped row are passed to the copy dialog, which
                // saves the same contents under a new name.
                R.id.list_data_lay_btn_copy -> showCopyListDialog(listItems[position].keyName,listItems[position].containString) // Copy list
                R.id.list_data_lay_btn_edit -> mMainCallback.editList(listItems[position].keyName) // Edit list
                R.id.list_data_lay_btn_delete -> showDeleteDialog(listItems[position].keyName)
            }
        }
    }

// ---------------- MotionLayout ----------------

    private fun setupMotionLayout() {
        wLayMotionLayout = mView.findViewById(R.id.motion_layout)
        wLayMotionLayout.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) { }
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) { }
            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) { }
            // Chains the states one step at a time; inputOpen tells which way the chain is going.
            // Closing: a tap runs setThree to setTwo, completion at setTwo installs setOne to
            // setTwo at progress 1 and runs it back to setOne, and completion at setOne clears
            // both flags. Opening only installs the next segment at setOne or setTwo, and at
            // setThree it sets inputOpen and unlocks.
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                if (inputOpen) {
                    when (currentId) {
                        R.id.setThree -> {
                            wLayMotionLayout.setTransition(R.id.setTwo, currentId)
                            // Placing progress at 1 puts the new transition at its end, which is
                            // the current state, so transitionToStart animates backward from
                            // there.
                            wLayMotionLayout.progress=1f
                            wLayMotionLayout.transitionToStart()
                        }
                        R.id.setTwo -> {
                            wLayMotionLayout.setTransition(R.id.setOne, currentId)
                            wLayMotionLayout.progress=1f
                            wLayMotionLayout.transitionToStart()
                        }
                        R.id.setOne -> {
                            inputOpen = false
                            transitionLocked = false
                        }
                    }
                } else {
                    when (currentId) {
                        R.id.setOne -> wLayMotionLayout.setTransition(currentId,R.id.setTwo)
                        R.id.setTwo -> wLayMotionLayout.setTransition(currentId,R.id.setThree)
                        R.id.setThree -> {
                            inputOpen = true
                            transitionLocked = false
                        }
                    }
                }
            }
        })

        wBtnOpenInputArea = mView.findViewById(R.id.fab)
        wBtnOpenInputArea.setOnClickListener { _ ->
            if (!inputOpen) {
                // Drops taps while a transition chain is still running.
                if (transitionLocked) return@setOnClickListener
                transitionLocked = true

                // Always starts from the setOne to setTwo segment; the listener takes it on from
                // setTwo.
                wLayMotionLayout.setTransition(R.id.setOne,R.id.setTwo)
                wLayMotionLayout.transitionToState(R.id.setTwo)
            }
        }

        wBtnCloseInputArea = mView.findViewById(R.id.tab_icon)
        wBtnCloseInputArea.setOnClickListener { _ ->
            if (inputOpen) {

                // Keyboard hiding and clearing the title happen before the lock check, so they run
                // even when the tap is then ignored.
                keyboardHelper.toggleKeyboard(mView,false)
                titleEdit.text.clear()

                if (transitionLocked) return@setOnClickListener
                transitionLocked = true

                // Reverse chain begins at setThree; completion callbacks step it down to setOne.
                wLayMotionLayout.setTransition(R.id.setThree,R.id.setTwo)
                wLayMotionLayout.transitionToState(R.id.setTwo)

                setErrorText("",false)
            }
        }
    }

    private fun loadListData() {
        viewModel.loadTitles()
    }

    private fun showCopyListDialog(copyItemName: String,contain : String) {
        // The dialog field comes from the base class and is overwritten each time; the save-result
        // observer dismisses whichever dialog it holds last.
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_copy_list)
        val window: Window? = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Not cancelable, so only Leave or a successful save closes it.
        dialog?.setCancelable(false)

        val saveDuplicate = dialog?.findViewById<Button>(R.id.dialog_copy_list_btn_copy)
        val leaveDuplicate = dialog?.findViewById<Button>(R.id.dialog_copy_list_btn_leave)
        val editName = dialog?.findViewById<EditText>(R.id.dialog_copy_list_edit_list_name)
        val listName = dialog?.findViewById<TextView>(R.id.dialog_copy_list_txt_copy_from)
        listName?.text = String.format(getString(R.string.list_copy_dialog_copy_from),copyItemName)

        leaveDuplicate?.setOnClickListener { dialog?.dismiss() }
        // Saving does not dismiss here; the dialog closes only when observeSaveResult reports 0,
        // and a duplicate name leaves it open with a toast.
        saveDuplicate?.setOnClickListener {
            val name: String = editName?.text.toString()
            if (name.isEmpty()) showToast(getString(R.string.dialog_error_null_messages), true)
            else viewModel.saveTitle(name,contain, System.currentTimeMillis())
        }
        dialog?.show()
    }

    /**
     * Confirming dismisses first, shows the key name as a toast, then asks the view model to
     * delete; success or failure is reported by observeDeleteResult.
     */
    fun showDeleteDialog(keyTitleName : String) {

        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_list_data_delete_list)
        val window: Window? = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val textDialog = dialog?.findViewById<TextView>(R.id.dialog_list_data_delete_item_txt_contain)
        val btnOK = dialog?.findViewById<Button>(R.id.dialog_list_data_delete_item_btn_delete)
        val btnNO = dialog?.findViewById<Button>(R.id.dialog_list_data_delete_item_btn_back)

        textDialog?.text = String.format(getString(R.string.dialog_list_data_delete_item_contain),keyTitleName)

        btnNO?.setOnClickListener { dialog?.dismiss() }
        btnOK?.setOnClickListener {
            dialog?.dismiss()
            showToast(keyTitleName, true)
            viewModel.deleteTitle(keyTitleName)
        }

        dialog?.show()
    }

    private fun setErrorText(text : String, show : Boolean) {
        errorText.text = text
        // Hiding with INVISIBLE rather than GONE keeps the error line's space, so the layout does
        // not shift when it appears.
        errorText.visibility = View.INVISIBLE
        if (show) errorText.visibility = View.VISIBLE
    }

    private fun observeViewModel() {
        // Each emission rebuilds listItems from scratch and installs a new layout manager and
        // adapter, so the RecyclerView shows only the latest titles.
        viewModel.observeTitles().observe(viewLifecycleOwner) { data ->
            data?.let { titleDataList ->

                listItems.clear()
                for (item in titleDataList) {
                    // listContain must be a JSON array text; its element count becomes the item
                    // count string, e.g. ["a","b","c"] gives "3". Text that is not a JSON array
                    // makes JSONArray throw JSONException.
                    val array = JSONArray(item.listContain)
                    val obj = ListDataForListDataItem(item.keyName, array.length().toString(), item.listContain, item.updateTime)
                    listItems.add(obj)
                }

                recyclerView.layoutManager = LinearLayoutManager(mContext)
                mAdapter = ListDataAdapter(mContext, listItems)
                mAdapter.setOnItemClickListener(itemClickListener)
                recyclerView.adapter = mAdapter
                recyclerView.itemAnimator = DefaultItemAnimator()
            }
        }

        // The title is read again from titleEdit when the answer arrives, so the page opened uses
        // whatever is in the field at that moment.
        viewModel.observeContainExists().observe(viewLifecycleOwner) { exists ->
            if (exists) {
                setErrorText(getString(R.string.list_add_add_same_key_title),true)
            } else {
                mMainCallback.openListAdd(titleEdit.text.toString())
                keyboardHelper.toggleKeyboard(mView,false)
            }
        }

        viewModel.observeDeleteResult().observe(viewLifecycleOwner) { ok ->
            if (ok) {
                showToast(getString(R.string.list_data_delete_list_data_success), true)
                // The list is not reloaded here; refreshing is left to the host activity.
                mMainCallback.refreshListPages()
            } else {
                showToast(getString(R.string.list_data_delete_list_data_fail), true)
            }
        }

        viewModel.observeSaveResult().observe(viewLifecycleOwner) { result ->
            if (result != 0) {
                showToast(getString(R.string.list_add_add_same_key_title), true)
            } else {
                dialog?.dismiss()
                // resetInput reloads the titles so the new copy appears in the list.
                resetInput()
                showToast(getString(R.string.list_copy_list_data_success), true)
            }
        }
    }

    private fun initFragmentData() {
        // Runs before setupViews, so the observers are attached before loadTitles is requested.
        observeViewModel()
    }

    private fun setupViews() {
        setupMotionLayout()
        loadListData()
    }

    private fun bindListeners() {
        backButton.setOnClickListener(buttonClickListener)
        addButton.setOnClickListener(buttonClickListener)
        sampleButton.setOnClickListener(buttonClickListener)
        titleEdit.addTextChangedListener(inputTextWatcher)
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            // A host that is not a PurchaseView fails at attach time with a ClassCastException
            // that names the activity.
            mMainCallback = activity as PurchaseView
        } catch(e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement MainCallback")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept in mView because setupMotionLayout and the keyboard calls use this root view.
        mView = inflater.inflate(R.layout.fragment_list_data, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: observers, then the motion setup and data load, then the click and text
        // listeners.
        initFragmentData()
        setupViews()
        bindListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads the titles, empties the title field and hides the keyboard.
     */
    fun resetInput() {
        loadListData()
        titleEdit.text.clear()
        keyboardHelper.toggleKeyboard(mView,false)
    }

    companion object Factory {
        /**
         * Stores the flag in the arguments bundle under LIST_DATA_OBJ_KEY; the result is never
         * null, despite the nullable return type.
         */
        fun newInstance(obj : Boolean): ListDataFragment? {
            val frag = ListDataFragment()
            frag.arguments = bundleOf("LIST_DATA_OBJ_KEY" to obj)
            return frag
        }
    }
}
