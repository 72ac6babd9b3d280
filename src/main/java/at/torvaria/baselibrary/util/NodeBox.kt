package at.torvaria.baselibrary.util

data class NodeBox<T : NodeBox.Node>(val value: T, val children: MutableList<NodeBox<T>> = mutableListOf()) {

    /**
     * Kept out of the constructor and out of JSON, so equals, hashCode, toString and a stored tree
     * follow only the children and never run back up to the parent.
     */
    @Transient
    var parent: NodeBox<T>? = null


    /**
     * Whether this [NodeBox] is the root [NodeBox]
     */
    private var isRoot = false


    /**
     * Delegates to the wrapped node. Ids and order values are not checked for uniqueness here.
     */
    fun getOrderValue(): Long = value.getOrderValue()

    fun getId(): Long = value.getIdValue()

    /**
     * Does not set the child's parent; call addParent on the child to link both ways.
     */
    fun addChild(newElement: NodeBox<T>) {
        children.add(newElement)
    }

    fun addParent(newElement: NodeBox<T>) {
        parent = newElement
    }


    /**
     * Sets whether this [NodeBox] is the root [NodeBox].
     * @param isRoot TRUE if this [NodeBox] is the root
     */
    fun setRoot(isRoot: Boolean) {
        this.isRoot = isRoot
    }

    /**
     * @return Returns TRUE if this [NodeBox] was set as the root
     */
    fun isRoot(): Boolean = isRoot


    interface Node {
        fun getOrderValue(): Long
        fun getIdValue(): Long
    }
}
