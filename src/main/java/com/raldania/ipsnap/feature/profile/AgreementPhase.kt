/*
 * Represents what the agreement page shows: Markdown and Html carry raw content, and Failed
 * carries user-facing text.
 */
package com.raldania.ipsnap.feature.profile

/** 协议页的渲染阶段：加载中、Markdown、HTML 或失败文案。 */
internal sealed interface AgreementPhase {
    data object Loading : AgreementPhase
    data class Markdown(val text: String) : AgreementPhase
    data class Html(val html: String) : AgreementPhase
    data class Failed(val message: String) : AgreementPhase
}
