package com.raldania.ipsnap.feature.profile

/** 协议页的渲染阶段：加载中、Markdown、HTML 或失败文案。 */
private sealed interface AgreementPhase {
    /**
     * Private, so only this file can create or match these phases.
     */
    data object Loading : AgreementPhase
    data class Markdown(val text: String) : AgreementPhase
    data class Html(val html: String) : AgreementPhase
    data class Failed(val message: String) : AgreementPhase
}
