/*
 * Holds composable lambdas for the profile and help-center screens, each built once by
 * composableLambdaInstance with a fixed key and then reused by every composition that reads it.
 * There is one nested object per screen, and each initializes all its values on first access.
 * Lambdas with a RowScope or LazyItemScope receiver go through scoped(), while the parameterless
 * ones use a plain cast. One help-center entry wraps another by handing the FAQ list lambda to
 * GroupCard.
 */
package com.raldania.ipsnap.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletons {
    // Not named ProfileScreenKt/HelpCenterScreenKt: the Compose compiler emits its own
    // ComposableSingletons$ProfileScreenKt / $HelpCenterScreenKt for those files' lambdas.
    object ProfileScreen {
        /**
         * Each name repeats its key, with a leading underscore marking a negative key:
         * `_508060977` holds -508060977. The block takes the RowScope receiver but ignores it.
         */
        internal val `lambda$_508060977`: @Composable RowScope.() -> Unit = composableLambdaInstance(
            key = -508060977,
            tracked = false,
            block = @Composable { _: RowScope -> Text("取消") }
        ).scoped()

        /**
         * Parameterless lambdas have no receiver, so the ordinary cast is used here rather than
         * scoped().
         */
        internal val `lambda$_1807297046`: @Composable () -> Unit = composableLambdaInstance(
            key = -1807297046,
            tracked = false,
            block = @Composable { Text("退出登录") }
        ) as @Composable () -> Unit

        internal val `lambda$_1213808375`: @Composable () -> Unit = composableLambdaInstance(
            key = -1213808375,
            tracked = false,
            block = @Composable {
                Text("退出后需重新登录，才能使用盯防、订单与会员功能。")
            }
        ) as @Composable () -> Unit

        /**
         * These LazyItemScope lambdas serve as lazy-list item content, and none of them uses the
         * item scope.
         */
        internal val `lambda$_2053119486`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
            key = -2053119486,
            tracked = false,
            block = @Composable { _: LazyItemScope -> GroupHeader("账户") }
        ).scoped()

        internal val `lambda$562404455`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
            key = 562404455,
            tracked = false,
            block = @Composable { _: LazyItemScope -> GroupHeader("外观") }
        ).scoped()

        internal val `lambda$335183465`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
            key = 335183465,
            tracked = false,
            block = @Composable { _: LazyItemScope -> GroupHeader("应用") }
        ).scoped()
    }

    /**
     * Values here follow the same key-in-name rule as ProfileScreen.
     */
    object HelpCenterScreen {
        internal val `lambda$_1948135659`: @Composable () -> Unit = composableLambdaInstance(
            key = -1948135659,
            tracked = false,
            block = @Composable {
                Text(
                    text = "帮助中心",
                    style = MaterialTheme.typography.titleMedium
                )
            }
        ) as @Composable () -> Unit

        internal val `lambda$1071190971`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
            key = 1071190971,
            tracked = false,
            block = @Composable { _: LazyItemScope -> GroupHeader("常见问题") }
        ).scoped()

        internal val `lambda$_283056970`: @Composable () -> Unit = composableLambdaInstance(
            key = -283056970,
            tracked = false,
            block = @Composable {
                // Emits one FaqRow per FAQS entry in list order, so an empty FAQS leaves the card
                // with no rows.
                FAQS.forEach { FaqRow(it) }
            }
        ) as @Composable () -> Unit

        /**
         * The nested lambda is read only when this block runs, which is after the object has
         * finished initializing.
         */
        internal val `lambda$1999752370`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
            key = 1999752370,
            tracked = false,
            block = @Composable { _: LazyItemScope -> GroupCard(`lambda$_283056970`) }
        ).scoped()

        internal val `lambda$_822936333`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
            key = -822936333,
            tracked = false,
            block = @Composable { _: LazyItemScope -> GroupHeader("联系方式") }
        ).scoped()
    }
}

/**
 * Kotlin's `as` to a receiver lambda type checks its arity, which a [ComposableLambda] always
 * reports as 2 (so the object's init threw); this unchecked cast leaves the arity alone.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> ComposableLambda.scoped(): T = this as T
