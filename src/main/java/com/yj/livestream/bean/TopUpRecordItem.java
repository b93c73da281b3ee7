/*
 * Holds one top-up record as four strings (a name, an id, a time and an amount), each stored
 * exactly as passed in and exposed through a getter and setter pair.
 */
package com.yj.livestream.bean;

public class TopUpRecordItem {
    private String record_name;
    private String record_id;
    private String record_time;
    /**
     * The amount is kept as text, not as a number, so no format is enforced here and any
     * arithmetic needs parsing first.
     */
    private String record_amount;

    public TopUpRecordItem(String record_name, String record_id, String record_time, String record_amount) {
        this.record_name = record_name;
        this.record_id = record_id;
        this.record_time = record_time;
        this.record_amount = record_amount;
    }

    public String getRecord_name() {
        return record_name;
    }

    public void setRecord_name(String record_name) {
        this.record_name = record_name;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getRecord_time() {
        return record_time;
    }

    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

    public String getRecord_amount() {
        return record_amount;
    }

    public void setRecord_amount(String record_amount) {
        this.record_amount = record_amount;
    }
}
