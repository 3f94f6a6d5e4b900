/*
 * Holds a versioned terms text, read by Gson from "version" and "text" or built with the nested
 * Builder. Identity rests on the version alone.
 */
package com.dallemex.lib.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TermsAndConditions implements Serializable {
    @SerializedName("version")
    int version;

    @SerializedName("text")
    String text;

    /**
     * An unset Builder gives version 0 and null text.
     */
    public TermsAndConditions(Builder builder) {
        version = builder.version;
        text = builder.text;
    }

    public int getVersion() {
        return version;
    }

    public String getText() {
        return text;
    }

    public static class Builder {
        private int version;
        private String text;

        public Builder withVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder withTerms(String text) {
            this.text = text;
            return this;
        }

        public TermsAndConditions build() {
            return new TermsAndConditions(this);
        }
    }

    /**
     * Only the version is compared. Two terms with the same version but different text are equal,
     * and hashCode returns the version to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TermsAndConditions that = (TermsAndConditions) o;

        if (version != that.version) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return version;
    }
}
