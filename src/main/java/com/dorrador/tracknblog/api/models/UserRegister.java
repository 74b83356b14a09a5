package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.Country;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile fields for an email sign-up, a password reset (email only) and a profile change. Every
 * field is an object and starts null, and Gson leaves null fields out of the JSON, so a PATCH with
 * only the weight (or only the link name) set changes only that.
 */
public class UserRegister {

    @Expose
    @SerializedName("email")
    String email;

    @Expose
    @SerializedName("password")
    String password;

    @Expose
    @SerializedName("first_name")
    String firstName;

    @Expose
    @SerializedName("last_name")
    String lastName;

    /**
     * ISO date, e.g. "1985-04-21".
     */
    @Expose
    @SerializedName("birthdate")
    String birthdate;

    /**
     * "M" or "F".
     */
    @Expose
    @SerializedName("gender")
    String gender;

    /**
     * Sent as {"code": "..."}, the same form as a user's country.
     */
    @Expose
    @SerializedName("country")
    Country country;

    /**
     * Body weight in kg.
     */
    @Expose
    @SerializedName("weight")
    Double weight;

    /**
     * The user's own name for the public live-tracking page, used in its link instead of the id.
     */
    @Expose
    @SerializedName("optional_url")
    String optionalUrl;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setOptionalUrl(String optionalUrl) {
        this.optionalUrl = optionalUrl;
    }
}
