/*
 * Holds one child row's name, and as a data class two items are equal when their names match.
 */
package vic.tools.random.pick.expandable.adapter.item

data class ChildItem(val name: String)
