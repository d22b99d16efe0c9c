/*
 * loadSchedules starts a coroutine through the inherited launch, and inside ViewUtils.awaitAction
 * it asks the view to build its schedule.
 */
package com.galnodor.ui.schedule

import com.galnodor.utils.ViewUtils
import kotlinx.coroutines.launch
import com.galnodor.ui.base.BasePresenter

class SchedulePresenter constructor(private val view: ScheduleView) : BasePresenter() {

    fun loadSchedules() {
        launch {
            ViewUtils.awaitAction {
                view.showSchedule()
            }
        }
    }

    companion object SchedulePresenterCompanion {
        private const val TAG = "SchedulePresenter"
    }
}
