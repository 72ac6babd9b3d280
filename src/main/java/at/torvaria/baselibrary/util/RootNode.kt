/*
 * Builds a tree of NodeBox wrappers from a flat list whose order numbers encode nesting in
 * two-digit groups. The constructor sorts at once: the first element's trimmed order number sets
 * the top level. Each later element hangs under the last box seen one level up, so parents must
 * come before their children.
 */
package at.torvaria.baselibrary.util

import java.util.HashMap

data class RootNode<T : NodeBox.Node> (private val elements: List<T> = emptyList()) {

    private var isRoot : Boolean = false

    var children : List<NodeBox<T>> = emptyList()

    init {
        sort(elements)
    }

    fun setRoot(isRoot : Boolean) {
        this.isRoot = isRoot
    }

    fun isRoot() : Boolean {
        return isRoot
    }

    private fun sort(elements : List<T>) {
        if (elements.isEmpty()) {
            return
        }

        val base = elements[0]
        val baseString = chopOrdernrZeros(base.getOrderValue())
        val baseLength = baseString.length
        val children: MutableList<NodeBox<T>> = mutableListOf()

        // nesting level -> last box seen on that level
        val index: MutableMap<Int, NodeBox<T>> = HashMap(9)

        elements.forEach { element ->
            val elementBox= NodeBox(element)
            val compareString = chopOrdernrZeros(elementBox.getOrderValue())

            if (compareString.length == baseString.length) { // case base
                children.add(elementBox)

                val key = 0
                index[key] = elementBox
            } else if (compareString.length > baseString.length) {
                // Each extra digit pair is one level: with base "10203" and element "1020301",
                // level is (7-5)/2 = 1, the parent is index[0] and valueString is "03".
                val level = (compareString.length-baseLength)/2
                val valueString = compareString.substring(compareString.length-4, compareString.length-2)
                val value = valueString.toLong()

                if (value == 0L) {
                    return@forEach
                }

                // Falls back to the last top-level box when none was seen one level up; elements
                // shorter than the base match neither branch and are dropped.
                val parent: NodeBox<T>? = index[level-1] ?: index[0]
                parent?.addChild(elementBox)
                parent?.let { elementBox.addParent(it) }

                val key = level
                index[key] = elementBox

            }
        }

        this.children = children
    }

    /**
     * Drops trailing "00" pairs while a "00" starts at index 5 or later: 1020300 becomes "10203",
     * and 1000000 becomes "10000".
     */
    fun chopOrdernrZeros(ordernr : Long) : String {
        var s = ordernr.toString()

        // strip trailing "00" pairs while a "00" remains at index 5 or later
        while (s.lastIndexOf("00") >= 5) {
            val zeros = s.substring(s.length-2, s.length)
            if (zeros.toLong() == 0L) {
                s = s.substring(0, s.length-2)
            } else {
                break
            }
        }

        return s
    }
}
