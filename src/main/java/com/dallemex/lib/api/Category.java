/*
 * Gson model of one category entry with an id and a name, compared by value.
 */
package com.dallemex.lib.api;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "category_picker" list of the application data.
 */
public class Category {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category that = (Category) o;

        // Two categories are equal when their ids and their names each match, with two nulls
        // counting as equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Consistent with equals: a null field counts as 0, so a category with both fields null
        // hashes to 0.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
