/*
 * Stands in for a Snitchable that has a name and nothing else. The constructor reads only the
 * builder's name and sets children to an immutable empty list and external id, external source and
 * address to empty strings. The overridden getters return these fields declared here, and
 * hasChildren always answers false. Getters that are not overridden, such as getCity, return
 * Snitchable's own initial values.
 */
package com.dallemex.lib.api;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * This class is meant to avoid null checks around Snitchable instances while keeping code simpler.
 */
public class NullSnitchable extends Snitchable {
    @SerializedName("children")
    private List<Snitchable> children;
    @SerializedName("name")
    private String name;
    @SerializedName("external_id")
    private String externalId;
    @SerializedName("external_source")
    private String externalSource;

    private String address;

    /**
     * Values given to withExternalId, withExternalSource, withChild or withAddress stay in the
     * builder and are not read here, so they never reach the object.
     */
    public NullSnitchable(Builder builder) {
        this.name = builder.name;
        // Collections.emptyList is immutable, so a caller that adds to getChildren() gets
        // UnsupportedOperationException.
        this.children = Collections.emptyList();
        this.externalId = "";
        this.externalSource = "";
        this.address = "";
    }

    @Override
    public List<Snitchable> getChildren() {
        return children;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public String getExternalSource() {
        return externalSource;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    public static class Builder {
        private List<Snitchable> children;
        private String name;
        private String externalId;
        private String externalSource;
        private String address;

        /**
         * children starts empty so withChild can append to it.
         */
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

        public Builder withChild(Snitchable child) {
            this.children.add(child);
            return this;
        }

        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        public NullSnitchable build() {
            return new NullSnitchable(this);
        }
    }
}
