/* Stand-in of the host platform's ScheduleManager: records the jobs and schedules disabled. */
package kd.bos.schedule.api;

public class ScheduleManager {
    public void disableJob(String jobId) {
        hoststub.Events.record("schedule", "disableJob", jobId);
    }

    public void disableSchedule(String scheduleId) {
        hoststub.Events.record("schedule", "disableSchedule", scheduleId);
    }
}
