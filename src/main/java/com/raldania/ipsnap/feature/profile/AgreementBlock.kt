/*
 * Models an agreement document as a flat sequence of typed blocks, each carrying its text.
 */
package com.raldania.ipsnap.feature.profile

/**
 * 协议文档的块级结构：标题、段落、列表项。
 */
sealed interface AgreementBlock {
    data class Heading(val level: Int, val text: String) : AgreementBlock
    data class Paragraph(val text: String) : AgreementBlock
    data class ListItem(val text: String) : AgreementBlock
}
