// Stand-in for LottieAlertDialog's dialog types (see LottieAlertDialog.kt in this folder).
package com.labters.lottiealertdialoglibrary

object DialogTypes {
    const val TYPE_ERROR = 2
    const val TYPE_QUESTION = 4
    const val TYPE_CUSTOM = 5
}
