/*
 * Pairs a drawable resource id with a perk name for display.
 */
package com.raldania.ipsnap.feature.member

import androidx.annotation.DrawableRes

data class TierPerk(@get:DrawableRes val icon: Int, val name: String)
