package vic.tools.random.pick.contain.ui.fragment.aboutList.listData.adapter

import androidx.annotation.Keep

import java.io.Serializable

/**
 * 数据管理列表adapter的数据存放类
 *
 * 库别名 string
 * 数据量 string
 * 库名 string
 * 更新时间 long
 */
@Keep
data class ListDataForListDataItem(
    var keyName:String,
    var containCount:String,
    var containString : String,
    var updateTime:Long
):Serializable
