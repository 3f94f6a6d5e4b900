/*
 * Holds a user's profile fields and the list of gender choices, mapped to JSON names for Gson.
 * Instances are built through Builder, whose values are copied by reference into mostly final
 * fields; there is no setter, so a changed profile needs a new object. hasData tells whether any
 * field carries a value. equals and hashCode cover the five personal fields but not genderOptions.
 */
package com.dallemex.lib.api;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Profile {
    /**
     * An empty gender string; hasData treats a gender of "" the same as a missing one.
     */
    public static final String EMPTY_GENDER = "";

    @SerializedName("name")
    private final String name;
    @SerializedName("email")
    private final String email;
    @SerializedName("zipcode")
    private final String zipcode;
    /**
     * Boxed so an unknown birthday can be null; hasData counts it only when it is greater than 0.
     */
    @SerializedName("born")
    private final Long birthday;
    @SerializedName("gender")
    private String gender;
    @SerializedName("gender_options")
    private List<String> genderOptions = Lists.newArrayList();

    /**
     * genderOptions takes the builder's value even when it is null and replaces the field's
     * empty-list initializer, so a profile built without withGenderOptions returns null from
     * getGenderOptions.
     */
    public Profile(Builder builder) {
        this.name = builder.name;
        this.email = builder.email;
        this.zipcode = builder.zipcode;
        this.birthday = builder.birthday;
        this.gender = builder.gender;
        this.genderOptions = builder.genderOptions;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getZipcode() {
        return zipcode;
    }

    public Long getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Profile profile = (Profile) o;

        if (birthday != null ? !birthday.equals(profile.birthday) : profile.birthday != null) return false;
        if (email != null ? !email.equals(profile.email) : profile.email != null) return false;
        if (gender != null ? !gender.equals(profile.gender) : profile.gender != null) return false;
        if (name != null ? !name.equals(profile.name) : profile.name != null) return false;
        if (zipcode != null ? !zipcode.equals(profile.zipcode) : profile.zipcode != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (zipcode != null ? zipcode.hashCode() : 0);
        result = 31 * result + (birthday != null ? birthday.hashCode() : 0);
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        return result;
    }

    public List<String> getGenderOptions() {
        return genderOptions;
    }

    /**
     * True as soon as one field has a value: a birthday above 0, or a non-empty email, gender,
     * name or zipcode. A profile with birthday 0, email "" and the rest null returns false;
     * setting zipcode to "12345" alone makes it true.
     */
    public boolean hasData() {
        return (birthday != null && birthday > 0) ||
               (email != null && email.length() > 0) ||
               (gender != null && gender.length() > 0) ||
               (name != null && name.length() > 0) ||
               (zipcode != null && zipcode.length() > 0);
    }

    public static class Builder {
        private String name;
        private String email;
        private String zipcode;
        private Long birthday;
        private String gender;
        private List<String> genderOptions;

        public Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withZipcode(String zipcode) {
            this.zipcode = zipcode;
            return this;
        }

        public Builder withBirthday(Long birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder withGender(String gender) {
            this.gender = gender;
            return this;
        }

        public Builder withGenderOptions(List<String> genderOptions) {
            this.genderOptions = genderOptions;
            return this;
        }

        public Profile build() {
            return new Profile(this);
        }
    }
}
