/*
 * Key built from a position-type id and a person id. Equality and hash both cover exactly these
 * two final fields, so instances with equal ids match as map keys.
 */
package kd.hr.hlcm.common.entity;

import java.util.Objects;

/**
 * 人员+任职类型，作为分组键
 */
public class PosTypePerson {

    private final Long posTypeId;

    private final Long personId;

    public PosTypePerson(Long posTypeId, Long personId) {
        this.posTypeId = posTypeId;
        this.personId = personId;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    public Long getPersonId() {
        return personId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PosTypePerson)) {
            return false;
        }
        PosTypePerson that = (PosTypePerson) o;
        // Objects.equals lets either id be null, so for example (null, 5) equals (null, 5).
        return Objects.equals(posTypeId, that.posTypeId) && Objects.equals(personId, that.personId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(posTypeId, personId);
    }
}
