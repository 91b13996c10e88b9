package com.raldania.ipsnap.feature.member

/** 把用户提供的 `key: (T) -> Any` 投影成"按 index 取 key"的形态，便于 LazyColumn 的 key 签名。 */
private class LazyItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : ((Int) -> Any) {
    /**
     * The index must fall within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
