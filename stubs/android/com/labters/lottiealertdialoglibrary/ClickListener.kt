// Stand-in for LottieAlertDialog's button listener (see LottieAlertDialog.kt in this folder).
package com.labters.lottiealertdialoglibrary

interface ClickListener {
    fun onClick(dialog: LottieAlertDialog)
}
