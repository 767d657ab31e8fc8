/*
 * Gson fills the private fields by reflection, so no setters are needed. A key missing from the
 * reply leaves its list null and status false.
 */
package com.norriria.models;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the complaint categories reply: status, complaintTypeList[{typeId, typeName}],
 * complaintSubTypeList[{complaintId, complaintTypeId, complaint}] (JSON names = field names).
 */
public class ComplaintDetails {
    private boolean status;
    private List<ComplaintType> complaintTypeList;
    /**
     * Sub-types link to types by id: a sub-type belongs to the type whose typeId equals its
     * complaintTypeId.
     */
    private List<ComplaintSubType> complaintSubTypeList;

    public boolean isStatus() {
        return status;
    }

    public List<ComplaintType> getComplaintTypeList() {
        return complaintTypeList;
    }

    public List<ComplaintSubType> getComplaintSubTypeList() {
        return complaintSubTypeList;
    }

    /**
     * A complaint category.
     */
    public static class ComplaintType {
        private int typeId;
        private String typeName;

        public int getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * One issue under a category (complaintTypeId); passed between screens as an intent extra.
     */
    public static class ComplaintSubType implements Serializable {
        /**
         * Serializable lets a sub-type travel as an intent extra; ComplaintType does not implement
         * it.
         */
        private int complaintId;
        private int complaintTypeId;
        private String complaint;

        public int getComplaintId() {
            return complaintId;
        }

        public int getComplaintTypeId() {
            return complaintTypeId;
        }

        public String getComplaint() {
            return complaint;
        }
    }
}
