package com.raldania.ipsnap.feature.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.raldania.ipsnap.R

// 首页中未捕获外部变量的可组合 lambda，编译为单例。
internal object ComposableSingletonsHomeScreen {
    // 品牌 Logo。
    val brandLogo: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_brand_logo),
            contentDescription = "知小信",
            modifier = Modifier.height(26.dp),
        )
    }

    // 列表项中的 Banner 骨架占位。
    val bannerSkeletonItem: @Composable LazyItemScope.() -> Unit = {
        BannerSkeleton()
    }
}
