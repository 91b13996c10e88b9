/*
 * Draws one row of a city ranking inside a lazy list: the rank, the city name, a thin bar scaled
 * against peak, and the compact pub count. It is a composable function object that takes the lazy
 * item scope and an index into the list it was built with. The scope argument is never read. Width
 * and text styling come from the DsColors palette and the DsSpace and DsText tokens.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.generated.model.GeoCity
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText

/**
 * peak is the pub count that fills the bar completely. A peak of zero or less leaves every bar
 * empty.
 */
private class GeoCityItemContent(
    private val items: List<GeoCity>,
    private val ds: DsColors,
    private val peak: Int,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Reads the list directly by index, so the index must lie inside items or this throws.
        val city = items[index]
        val ds = ds
        val peak = peak
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .padding(vertical = DsSpace.snug),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            // Shows index + 1, so the first row reads 1. The fixed 22 dp width keeps names lined
            // up from row to row as the rank grows to two digits.
            Text(
                text = "${index + 1}",
                style = DsText.numberSmall,
                color = ds.ink3,
                modifier = Modifier.width(22.dp),
            )
            // Kept to one unwrapped line that ends in an ellipsis. Weight 1 gives the name
            // whatever width the rank, the bar and the count leave over.
            Text(
                text = city.name,
                style = MaterialTheme.typography.bodyMedium,
                color = ds.ink,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // A 72 dp neutral track, 3 dp tall, with rounded ends. The inner box paints the filled
            // share on top of it.
            Box(
                modifier =
                    Modifier
                        .width(72.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(ds.neutralFill),
            ) {
                // The fill is pubCount / peak, clamped to 0..1. With peak 200, a city with 50
                // fills 0.25, which is 18 dp of the 72. A count above peak stays at full width.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth(if (peak > 0) (city.pubCount.toFloat() / peak).coerceIn(0f, 1f) else 0f)
                            .height(3.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(ds.ph),
                )
            }
            // The count is formatted by CnNumber.compact and drawn in the secondary ink colour.
            Text(
                text = CnNumber.compact(city.pubCount),
                style = DsText.numberSmall,
                color = ds.ink2,
            )
        }
    }
}
