package vic.tools.random.pick.contain.ui.fragment.aboutList.listData

import androidx.annotation.Keep

import e.c.d.v.c_2

import java.io.Serializable

/**
 * 数据管理的列表item类
 *
 * containStr string 库中数据
 */
@Keep
data class ListDataItem(
    @field:c_2("key")
    var key : String,
    @field:c_2("contain")
    var containStr : String
) : Serializable
