package com.raldania.ipsnap.feature.reports

// 列表条目的默认 content type：恒为 null。
private object DefaultItemContentType : (Any?) -> Any? { override fun invoke(o: Any?): Any? = null }
