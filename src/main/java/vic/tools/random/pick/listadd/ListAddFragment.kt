/*
 * Builds a named list screen where the user adds numbered text rows, renames the list in a dialog
 * and saves the non-blank rows through ListAddViewModel as a JSON array string keyed by the title.
 * The title starts from the fragment argument and is kept in listKey. dataChanged records any edit
 * since the last successful save, so leaving can ask for confirmation first. addInputItem creates
 * rows, each row's delete button removes it after a short animation, and renumberItems relabels
 * the rows that remain. The observed save result either refreshes the host's list pages and pops
 * this screen, or shows a failure toast.
 */
package vic.tools.random.pick.listadd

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
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.get
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdView

import org.json.JSONArray

import org.koin.androidx.viewmodel.ext.android.viewModel

import vic.tools.random.pick.R
import vic.tools.random.pick.app.util.animation.ImageLoader
import vic.tools.random.pick.animation.slide.SlideFadeOut
import vic.tools.random.pick.animation.rotate.ScalePulse
import vic.tools.random.pick.config.LocaleProvider
import vic.tools.random.pick.contain.mvvm.viewmodel.listAdd.ListAddViewModel
import vic.tools.random.pick.contain.mvvm.viewmodel.listAdd.ListAddViewResultItem
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.SingleClickListener

class ListAddFragment : BaseAdFragment(){

    companion object Factory {

        /**
         * Stores str under "LIST_ADD_OBJ_KEY", which readArguments later reads back as the
         * starting listKey.
         */
        fun newInstance(str: String): ListAddFragment {

            val myFragment = ListAddFragment()
            val args = bundleOf("LIST_ADD_OBJ_KEY" to str)
            myFragment.arguments = args
            return myFragment
        }
    }

    private var mView: View? = null

    /**
     * Set in onAttach from the host context and used only after a successful save to refresh the
     * list pages.
     */
    private lateinit var mainCallback: PurchaseView

    /**
     * Becomes true on a title change, any typing in a row or a row deletion, and false again only
     * after a successful save. handleBack reads it to decide whether to warn.
     */
    private var dataChanged: Boolean = false

    /**
     * Each lazy view is found through requireView() on first access, so it must not be touched
     * before onCreateView has returned the layout.
     */
    private val btnBack by lazy {
        requireView().findViewById<FrameLayout>(R.id.list_add_lay_btn_back)
    }
    private val btnTitleNameArea by lazy {
        requireView().findViewById<FrameLayout>(R.id.list_add_lay_btn_title_name_area)
    }
    private val btnAdd by lazy {
        requireView().findViewById<FrameLayout>(R.id.list_add_lay_btn_add)
    }
    private val btnSave by lazy {
        requireView().findViewById<FrameLayout>(R.id.list_add_lay_btn_save)
    }

    private val dynamicInputArea by lazy {
        requireView().findViewById<LinearLayout>(R.id.list_add_lay_dynamic_input_area)
    }
    private val txtNameValue by lazy {
        requireView().findViewById<TextView>(R.id.list_add_txt_name_value)
    }
    private val txtHideListName by lazy {
        requireView().findViewById<TextView>(R.id.list_add_txt_hide_list_name)
    }

    private val adView by lazy{
        requireView().findViewById<AdView>(R.id.list_add_adView)
    }

    private val viewModel: ListAddViewModel by viewModel()

    /**
     * Keeps "default" unless the arguments or the title dialog replace it. It is both the save key
     * and the text of the two title views.
     */
    private var listKey = "default"

    /**
     * One listener serves all four header buttons and picks the action by the clicked view's id.
     */
    private val clickListener = object : SingleClickListener() {

        override fun onSingleClick(v: View) {
            when (v.id) {
                // 手动添加条目（按钮）
                R.id.list_add_lay_btn_add -> {
                    addInputItem()
                }

                // 返回（按钮）
                R.id.list_add_lay_btn_back -> {
                    handleBack()
                }

                // 保存本页（按钮）
                R.id.list_add_lay_btn_save -> {

                    // 条目清单
                    val itemList = JSONArray()

                    // 遍历输入部分
                    val childCount = dynamicInputArea.childCount

                    // Reads each row's content field in display order and skips rows whose field
                    // is missing or empty. For example, rows "a", "" and "b" give ["a","b"].
                    for (i in 0 until childCount) {

                        // 获取单条输入
                        val itemView = dynamicInputArea.getChildAt(i)
                        val itemContent = itemView.findViewById<EditText>(R.id.dialog_list_add_txt_list_item_content)

                        if (itemContent !=null&&itemContent.text.toString()!="") {

                            // 放入json
                            itemList.put(itemContent.text.toString())
                        }
                    }

                    // At least two non-empty entries are needed. Two or more go to the view model
                    // with the current time, one gives the "more than two" toast, and none gives
                    // the empty toast.
                    if (itemList.length() >= 2) {
                        viewModel.addList(listKey, itemList.toString(), System.currentTimeMillis())
                    } else if (itemList.length() == 1){
                        showToast(getString(R.string.list_add_add_content_need_more_than_two), true)
                    } else {
                        showToast(getString(R.string.list_add_add_content_empty), true)
                    }
                }

                // 编辑标题（按钮）
                R.id.list_add_lay_btn_title_name_area -> {

                    // 用户输入列表名
                    showEditTitleDialog(listKey)
                }
                else -> {

                }
            }
        }
    }

    // 编辑列表名 dialog
    private fun showEditTitleDialog(currTitle: String) {
        // The dialog field is replaced on every call, so dismiss acts on the most recent dialog.
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_add_list_edit_list_title_name)

        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)

        val etTitleName = dialog?.findViewById<EditText>(R.id.dialog_add_list_txt_title_name)
        val btnSave = dialog?.findViewById<Button>(R.id.dialog_add_list_btn_save)

        etTitleName?.setText(currTitle)

        btnSave?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // An empty title is refused and the dialog stays open. Any other text
                        // becomes the new key and marks the data as changed.
                        if (etTitleName?.text.toString() == "") {
                            showToast(getString(R.string.list_add_title_empty), true)
                        } else {
                            listKey = etTitleName?.text.toString()

                            txtNameValue.text = listKey
                            txtHideListName.text = listKey

                            // 隐藏键盘
                            keyboardHelper.toggleKeyboard(etTitleName, false)

                            // 标记数据已更改
                            dataChanged = true

                            dialog?.dismiss()
                        }
                    }
                }
        )

        dialog?.show()
    }

    // 重新编号条目
    private fun renumberItems(layout: LinearLayout) {

        // Labels each row by its current position ("1.", "2.", ...). After the middle row of three
        // is deleted, the old third row becomes "2.".
        for (i in 0 until layout.childCount) {

            val child: View = layout.getChildAt(i)

            val number = child.findViewById<TextView>(R.id.dialog_list_add_txt_list_item_count)
            number.text = "${(i + 1)}."
        }
    }

    // 添加条目
    private fun addInputItem() {

        // 总数
        var itemCount = dynamicInputArea.childCount

        // Rows stop at LocaleProvider.getThreshold(), and the toast shows that limit.
        if (itemCount >= LocaleProvider.getThreshold()) {
            // When the row count already reaches the threshold, no row is added, and the toast
            // formats that same threshold into its message.
            showToast(String.format(getString(R.string.list_add_add_content_maximum), LocaleProvider.getThreshold()), true)
        } else {
            // New row ids go one past the id of the last row, not past the row count. With rows of
            // ids 1 and 3, itemCount becomes 3 and maxId becomes 3 + 1 = 4. The first row gets id
            // 1.
            var maxId = 1

            itemCount += 1

            if (itemCount > 1) {
                maxId = dynamicInputArea.get(itemCount - 2).id + 1
            }

            // The range holds a single value, so the body runs once with i equal to maxId.
            for (i in maxId until maxId + 1) {

                // 从布局文件中实例化视图
                val inflater = LayoutInflater.from(mContext)
                val newItem = inflater.inflate(R.layout.custom_list_add_dynamic_input_layout, null)

                // 获取新的自定义视图
                val numberTextView = newItem.findViewById<TextView>(R.id.dialog_list_add_txt_list_item_count)
                val contentEditText = newItem.findViewById<EditText>(R.id.dialog_list_add_txt_list_item_content)
                val btnDelete = newItem.findViewById<FrameLayout>(R.id.dialog_list_add_lay_btn_delete)

                // itemCount already includes the new row, so a third row is labelled "3.".
                val itemCountStr = "$itemCount."
                numberTextView.text = itemCountStr

                // 用户输入时标记
                contentEditText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    // Any change to the row text, including clearing it, marks the data as changed
                    // before the edit is applied.
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        // 标记数据已更改
                        dataChanged = true
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                })

                // The row and its delete button share the id i, which lets the delete handler find
                // the row from the button's id.
                newItem.id = i
                btnDelete.id = i

                // 删除
                btnDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                        // ViewGroup.findViewById checks each direct child before searching that
                        // child's descendants, so the search with the button's id returns the row
                        // itself and not the button.
                        val tempView: View? = dynamicInputArea.findViewById(view!!.id)

                        val fadeOut = ImageLoader.with(SlideFadeOut())
                        fadeOut.duration(100)
                        fadeOut.withListener(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator?) {}

                                    // The row is removed and renumbered only when the fade-out
                                    // ends, so the animation plays on a view that is still
                                    // attached.
                                    override fun onAnimationEnd(animation: Animator?) {

                                        // 标记数据已更改
                                        dataChanged = true

                                        dynamicInputArea.removeView(tempView)

                                        // 重新编号剩余条目
                                        renumberItems(dynamicInputArea)
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {}

                                    override fun onAnimationStart(animation: Animator?) {}
                                })
                        fadeOut.playOn(tempView!!)
                    }
                })

                // The row is attached before ScalePulse is played, so the animation runs on an
                // attached view.
                dynamicInputArea.addView(newItem)

                // 添加动画效果
                val scaleIn = ImageLoader.with(ScalePulse())
                scaleIn.duration(100)
                scaleIn.playOn(newItem)

                // Focus moves to the new row's field and the keyboard opens, so the user can type
                // at once.
                contentEditText.requestFocus()
                keyboardHelper.toggleKeyboard(contentEditText, true)

                itemCount++
            }
        }
    }

    // 数据非保存状态时返回 dialog
    private fun showUnsavedDialog() {
        // 初始化
        dialog = Dialog(mContext, R.style.PauseDialog)
        dialog?.setContentView(R.layout.custom_dialog_add_list_data_no_saving)

        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        // Not cancelable, so the user must pick either leave or go back to the page.
        dialog?.setCancelable(false)

        // 退出此页（按钮）
        val btnLeave = dialog?.findViewById<Button>(R.id.add_list_data_no_saving_btn_leave)

        // 返回添加页（按钮）
        val btnBack = dialog?.findViewById<Button>(R.id.add_list_data_no_saving_btn_back)

        // Leaving discards the unsaved rows by popping the back stack up to and including the
        // "FRG_LIST_ADD_TAG" entry.
        btnLeave?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog?.dismiss()

                        // 返回
                        parentFragmentManager.popBackStack("FRG_LIST_ADD_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                }
        )

        btnBack?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog?.dismiss()
                    }
                }
        )

        dialog?.show()
    }

    private fun observeSaveResult() {
        // The observer is bound to viewLifecycleOwner, so it stops with the view. It is registered
        // each time the view is created.
        viewModel.resultLiveData.observe(
            viewLifecycleOwner,
            Observer<ListAddViewResultItem> { resultEntity ->
                if (resultEntity.status == 0) {

                    // 保存成功
                    showToast(getString(R.string.list_add_list_data_store_success), true)

                    // Cleared before popping, so the saved state does not trigger the unsaved-data
                    // dialog.
                    dataChanged = false

                    mainCallback.refreshListPages()

                    // 返回
                    parentFragmentManager.popBackStack("FRG_LIST_ADD_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                } else {
                    showToast(getString(R.string.list_add_add_same_key_title), true)
                }
            }
        )
    }

    private fun readArguments() {
        this.let {

            val args = arguments
            if (args != null) {
                // Replaces the "default" key only when arguments are present.
                listKey = args.getString("LIST_ADD_OBJ_KEY").toString()
            }

            observeSaveResult()
        }
    }

    private fun bindClickListeners() {
        btnBack.setOnClickListener(clickListener)
        btnTitleNameArea.setOnClickListener(clickListener)
        btnAdd.setOnClickListener(clickListener)
        btnSave.setOnClickListener(clickListener)
    }

    private fun initViews() {
        txtNameValue.text = listKey
        txtHideListName.text = listKey

        // Loads a banner into this layout's AdView through the base class.
        reloadBannerAd(adView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are read before initViews, so the title views show the passed key and not
        // "default".
        readArguments()
        initViews()
        bindClickListeners()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host must implement PurchaseView. Otherwise attaching throws a
            // ClassCastException naming the context.
            mainCallback = context as PurchaseView
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    fun handleBack() {
        // Without changes the screen pops straight back to before its "FRG_LIST_ADD_TAG" entry.
        // With changes, the user must confirm in the dialog first.
        if (dataChanged){
            showUnsavedDialog()
        }else{
            parentFragmentManager.popBackStack("FRG_LIST_ADD_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated without attaching it to container, as onCreateView requires. It
        // is kept in mView and returned.
        mView = inflater.inflate(R.layout.fragment_list_add, container, false)
        return mView!!
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard for whichever view has focus in the activity, if any, when the screen
        // is paused.
        keyboardHelper.toggleKeyboard(activity?.currentFocus, false)
    }
}
