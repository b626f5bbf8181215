package vic.tools.random.pick.contain.ui.fragment.aboutList.listData

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 数据管理的列表item类
 *
 * containStr string 库中数据
 */
@Keep
data class ListDataItem(
    @field:SerializedName("key")
    var key : String,
    @field:SerializedName("contain")
    var containStr : String
) : Serializable
