/*
 * Private enum holding the values HOT and NEW, visible only in this file.
 */
package com.raldania.ipsnap.feature.patents

private enum class HotBadge { HOT, NEW }
