/*
 * Lists the in-app product ids that the billing code queries and acknowledges.
 */
package vic.tools.random.pick.contain.bill

enum class ProductSku(val skuId: String) {
    remove_ads(skuId = "remove_ads"),
    list_item_limit_extend(skuId = "list_item_limit_extend")
}
