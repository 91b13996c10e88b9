package com.raldania.ipsnap.feature.member

/** 权益矩阵数据 */
private class PerkRow(val cells: List<String>)
