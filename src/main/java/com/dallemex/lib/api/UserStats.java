/*
 * Holds a user's counters as read by Gson from JSON: points still needed, points earned, stars,
 * heroes made and total submissions. equals and hashCode cover all five counters, and toString
 * prints them under their JSON key names.
 */
package com.dallemex.lib.api;

import com.google.gson.annotations.SerializedName;

public class UserStats {
    /**
     * Returned by getNumPointsUntilNextLevel.
     */
    @SerializedName("points_needed")
    int numPointsNeeded;

    @SerializedName("snitch_points")
    int numSnitchPoints;

    @SerializedName("stars")
    int numStars;

    @SerializedName("total_heroes_made")
    int numHeroesMade;

    @SerializedName("total_snitches")
    int numSnitches;

    /**
     * Leaves every counter at 0 until Gson fills the fields.
     */
    public UserStats() {
    }

    /**
     * pointsNeeded fills the value returned by getNumPointsUntilNextLevel. The untilNextLevel
     * argument is not stored.
     */
    public UserStats(int pointsNeeded, int snitchPoints, int stars, int heroes, int snitches, int untilNextLevel) {
        this.numPointsNeeded = pointsNeeded;
        this.numSnitchPoints = snitchPoints;
        this.numStars = stars;
        this.numHeroesMade = heroes;
        this.numSnitches = snitches;
    }

    public int getNumPointsUntilNextLevel() {
        return numPointsNeeded;
    }

    public int getNumSnitchPoints() {
        return numSnitchPoints;
    }

    public int getNumStars() {
        return numStars;
    }

    public int getNumHeroesMade() {
        return numHeroesMade;
    }

    public int getNumSnitches() {
        return numSnitches;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserStats userStats = (UserStats) o;

        if (numPointsNeeded != userStats.numPointsNeeded) return false;
        if (numSnitchPoints != userStats.numSnitchPoints) return false;
        if (numStars != userStats.numStars) return false;
        if (numHeroesMade != userStats.numHeroesMade) return false;
        if (numSnitches != userStats.numSnitches) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the five counters in field order with the factor 31, matching the fields equals
        // compares.
        int result = numPointsNeeded;
        result = 31 * result + numSnitchPoints;
        result = 31 * result + numStars;
        result = 31 * result + numHeroesMade;
        result = 31 * result + numSnitches;
        return result;
    }

    /**
     * Each value is quoted. For example, 3 points needed prints as "user_stats{points_needed='3',
     * ...}".
     */
    @Override
    public String toString() {
        return "user_stats{" +
                "points_needed='" + numPointsNeeded + '\'' +
                ", snitch_points='" + numSnitchPoints + '\'' +
                ", stars='" + numStars + '\'' +
                ", total_heoroes_made='" + numHeroesMade + '\'' +
                ", total_snitches='" + numSnitches + '\'' +
                '}';
    }
}
