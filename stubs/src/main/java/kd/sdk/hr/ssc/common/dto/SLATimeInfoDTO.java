/* Stand-in of the host platform's SLATimeInfoDTO: the SLA times of one shared-service task. */
package kd.sdk.hr.ssc.common.dto;

import java.io.Serializable;
import java.util.Date;

public class SLATimeInfoDTO implements Serializable {
    private final Long taskId;
    private final Date startTime;
    private final Date deadline;
    private final Date endTime;
    private final long remainMinutes;

    public SLATimeInfoDTO(Long taskId, Date startTime, Date deadline, Date endTime, long remainMinutes) {
        this.taskId = taskId;
        this.startTime = startTime;
        this.deadline = deadline;
        this.endTime = endTime;
        this.remainMinutes = remainMinutes;
    }

    public Long getTaskId() { return taskId; }
    public Date getStartTime() { return startTime; }
    public Date getDeadline() { return deadline; }
    public Date getEndTime() { return endTime; }
    /** Minutes left before the deadline at the end (or now, while open); negative when overdue. */
    public long getRemainMinutes() { return remainMinutes; }
    public boolean isOverTime() { return remainMinutes < 0; }

    @Override
    public String toString() {
        return "SLATimeInfoDTO{taskId=" + taskId + ", deadline=" + deadline + ", remainMinutes=" + remainMinutes + "}";
    }
}
