/*
 * Contract for the schedule screen with a single no-argument call that shows it.
 */
package com.galnodor.ui.schedule;

public interface ScheduleView {
    void showSchedule();

}
