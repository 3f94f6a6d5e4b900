/*
 * Describes a place or item sent by the server: name, external ids, address parts, coordinates,
 * distance, logo and optional child entries. It is Serializable so it can be passed as a whole.
 * Gson or Builder fills it, and most strings default to "" while the three Doubles default to
 * null. equals treats null and "" strings as the same value through equiv and also compares the
 * local hideDistance flag, hashCode uses four identity strings, and the coordinate getters turn a
 * missing value into 0.
 */
package com.dallemex.lib.api;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Snitchable implements Serializable {
    @SerializedName("children")
    private List<Snitchable> children;

    @SerializedName("name")
    private String name = "";

    @SerializedName("external_id")
    private String externalId = "";

    @SerializedName("external_category_id")
    private String externalCategoryId = "";

    @SerializedName("external_source")
    private String externalSource = "";

    @SerializedName("address")
    private String address = "";

    @SerializedName("city")
    private String city = "";

    @SerializedName("state")
    private String state = "";

    @SerializedName("zipcode")
    private String zipcode = "";

    /**
     * Null means unknown; the getters report it as 0, but equals still tells null apart from 0.0.
     */
    @SerializedName("latitude")
    private Double latitude = null;

    @SerializedName("longitude")
    private Double longitude = null;

    @SerializedName("distance")
    private Double distance = null;

    @SerializedName("logo_url")
    private String logoUrl = "";

    /**
     * Display flag set through setHideDistance; it counts in equals but not in hashCode, which
     * only has to agree for equal objects.
     */
    private boolean hideDistance = false;

    /**
     * Used by Gson, which then overwrites the initialized defaults with whatever JSON fields are
     * present.
     */
    public Snitchable() {
    }

    /**
     * hashCode treats a null name, externalId, externalCategoryId or externalSource like "". The
     * builder's externalSource starts null.
     */
    public Snitchable(Builder builder) {
        this.name = builder.name;
        this.children = builder.children;
        this.externalId = builder.externalId;
        this.externalCategoryId = builder.externalCategoryId;
        this.externalSource = builder.externalSource;
        this.address = builder.address;
        this.city = builder.city;
        this.state = builder.state;
        this.zipcode = builder.zipcode;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.distance = builder.distance;
        this.logoUrl = builder.logoUrl;
    }

    public List<Snitchable> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExternalCategoryId() {
        return externalCategoryId;
    }

    public String getExternalSource() {
        return externalSource;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    /**
     * Returns 0.0 for a missing coordinate, so through this getter a missing value looks the same
     * as one that is exactly 0.
     */
    public Double getLatitude() {
        return latitude == null ? 0d : latitude;
    }

    public Double getLongitude() {
        return longitude == null ? 0d : longitude;
    }

    public Double getDistance() {
        return distance == null ? 0d : distance;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean doHideDistance() {
        return hideDistance;
    }

    public void setHideDistance(boolean hideDistance) {
        this.hideDistance = hideDistance;
    }

    /**
     * Only objects of the same class match, so a Snitchable never equals a subclass instance.
     * Strings match when equal or both null or empty, e.g. name null against "" is equal. Doubles
     * must both be null or equal by Double.equals, so latitude null against 0.0 is not equal.
     * children is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Snitchable that = (Snitchable) o;

        if (!equiv(externalId, that.externalId)) return false;
        if (!equiv(externalSource, that.externalSource)) return false;
        if (!equiv(externalCategoryId, that.externalCategoryId)) return false;

        if (!equiv(name, that.name)) return false;
        if (!equiv(latitude, that.latitude)) return false;
        if (!equiv(longitude, that.longitude)) return false;
        if (!equiv(distance, that.distance)) return false;
        if (!equiv(address, that.address)) return false;
        if (!equiv(city, that.city)) return false;
        if (!equiv(state, that.state)) return false;
        if (!equiv(zipcode, that.zipcode)) return false;
        if (!equiv(logoUrl, that.logoUrl)) return false;

        return hideDistance == that.hideDistance;
    }

    /**
     * Hashes only the four identity strings, all of which equals also checks, so equal objects
     * hash alike. A null field hashes to 0, the same as "", so the null-equals-empty rule in equals
     * stays consistent.
     */
    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        result = 31 * result + (externalId == null ? 0 : externalId.hashCode());
        result = 31 * result + (externalCategoryId == null ? 0 : externalCategoryId.hashCode());
        result = 31 * result + (externalSource == null ? 0 : externalSource.hashCode());

        return result;
    }

    /**
     * Builder defaults match the field initializers except for externalSource. children starts as
     * an empty list that withChild appends to, and the built object shares that list by reference.
     */
    public static class Builder {
        private List<Snitchable> children;
        private String name = "";
        private String externalId = "";
        private String externalCategoryId = "";
        private String externalSource;
        private String address = "";
        private String city = "";
        private String state = "";
        private String zipcode = "";
        private Double latitude = null;
        private Double longitude = null;
        private Double distance = null;
        private String logoUrl = "";

        public Builder() {
            children = Lists.newArrayList();
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withExternalId(String externalId) {
            this.externalId = externalId;
            return this;
        }

        public Builder withExternalSource(String externalSource) {
            this.externalSource = externalSource;
            return this;
        }

        public Builder withExternalCategoryId(String externalCategoryId) {
            this.externalCategoryId = externalCategoryId;
            return this;
        }

        public Builder withChild(Snitchable child) {
            this.children.add(child);
            return this;
        }

        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder withCity(String city) {
            this.city = city;
            return this;
        }

        public Builder withState(String state) {
            this.state = state;
            return this;
        }

        public Builder withZipcode(String zipcode) {
            this.zipcode = zipcode;
            return this;
        }

        public Builder withLatitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder withLongitute(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder withDistance(Double distance) {
            this.distance = distance;
            return this;
        }

        public Builder withLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public Snitchable build() {
            return new Snitchable(this);
        }
    }

    /**
     * False both for a null list, as after Gson reads JSON without children, and for an empty one.
     */
    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    /**
     * Both sides empty or null counts as a match; otherwise both must be non-null and equal, so ""
     * against "a" and null against "a" both give false.
     */
    private boolean equiv(String lhs, String rhs) {
        if ((lhs == null || lhs.length() == 0) &&
            (rhs == null || rhs.length() == 0)) {
            return true;
        }

        return lhs != null && rhs != null && lhs.equals(rhs);
    }

    /**
     * Unlike the String version, null matches only null. Double.equals compares bit patterns, so
     * 0.0 and -0.0 differ and NaN equals NaN.
     */
    private boolean equiv(Double lhs, Double rhs) {
        if (lhs == null && rhs == null) {
            return true;
        }

        return lhs != null && rhs != null && lhs.equals(rhs);
    }
}
