package kd.hr.hlcm.business.utils;

import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;

/**
 * Writes values to a form's data model.
 */
public class ModelUtils {

    private ModelUtils() {
    }

    public static void setDateValue(String field, Date value, IDataModel model) {
        model.setValue(field, value);
    }
}
