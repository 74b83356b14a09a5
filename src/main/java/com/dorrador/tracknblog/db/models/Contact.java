package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recipient for coordinates sent by SMS. The name is null for a number typed in by hand.
 */
@DatabaseTable
public class Contact {

    @DatabaseField(generatedId = true)
    Long id;
    @DatabaseField
    String name;
    @DatabaseField
    String phone;

    /**
     * For ORMLite.
     */
    Contact() {
    }

    public Contact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
