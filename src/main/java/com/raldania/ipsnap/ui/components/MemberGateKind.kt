package com.raldania.ipsnap.ui.components

/** 付费门锁触发时用户处于哪种状态（决定弹窗文案与主操作） */
enum class MemberGateKind {
    NOT_ENTITLED, // 功能本就不可用，需升级
    /**
     * A zero max hides the manage button in the dialog.
     */
    SLOTS_FULL, // 槽位上限
    QUOTA_RESETS // 周期配额用完，给重置语
}
