package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One frame for the live-tracking server, kept until the server acknowledges it. Rows come back
 * in insertion order, since the id is generated.
 */
@DatabaseTable
public class Cadr {

    @DatabaseField(generatedId = true)
    Long id;
    /**
     * The whole frame as sent: header and protobuf body.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    byte[] data;
    /**
     * Time the frame was queued, in epoch milliseconds.
     */
    @DatabaseField
    long sendDate;

    public Long getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }
}
