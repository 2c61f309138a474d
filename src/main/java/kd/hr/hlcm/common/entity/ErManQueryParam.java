/*
 * Carries the lookup keys for one personnel-file query. The five numbers and queryType are fixed
 * at construction, while mid is attached afterwards.
 */
package kd.hr.hlcm.common.entity;

/**
 * 按工号、部门及岗位/标准岗位/职位编码查询任职档案的参数。
 * 以对象本身为键（不重写equals），结果通过mid对应回导入行。
 */
public class ErManQueryParam {

    private final String empNumber;

    private final String deptNumber;

    private final String positionNumber;

    private final String stdPositionNumber;

    private final String jobNumber;

    /**
     * Stored but not interpreted in this class.
     */
    private final int queryType;

    /**
     * The only mutable field. It stays null until setMid is called, and toString then starts with
     * "null:".
     */
    private Long mid;

    public ErManQueryParam(String empNumber, String deptNumber, String positionNumber, String stdPositionNumber,
            String jobNumber, int queryType) {
        this.empNumber = empNumber;
        this.deptNumber = deptNumber;
        this.positionNumber = positionNumber;
        this.stdPositionNumber = stdPositionNumber;
        this.jobNumber = jobNumber;
        this.queryType = queryType;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public String getDeptNumber() {
        return deptNumber;
    }

    public String getPositionNumber() {
        return positionNumber;
    }

    public String getStdPositionNumber() {
        return stdPositionNumber;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public int getQueryType() {
        return queryType;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    @Override
    public String toString() {
        // For example, mid 7, employee E1, department D1, position P1, no standard position and
        // job J1 give 7:E1/D1/P1/null/J1.
        return mid + ":" + empNumber + "/" + deptNumber + "/" + positionNumber + "/" + stdPositionNumber + "/" + jobNumber;
    }
}
