package com.weltazo.android.locate;

import java.util.ArrayList;

/**
 * Counts steps from peaks in the accelerometer signal and marks walking once more than two steps
 * occur without a 3 s gap.
 */
public class StepDetector implements SensorsManager.SensorsUpdateReciever {

    private final float SCALE_VALUE = -30;
    private final float OFFSET_VALUE = 240f;

    private final static long NANOS_PER_MILLISECOND = ((long) Math.pow(10, 6));
    private boolean hasWalkedSinceLastBroadcast;

    private boolean firstStep;
    private float mPreviousReading = 0.0f;
    private float mPreviousMinMaxValue = 0.0f;
    private int mPreviousDirection = 0;

    private int mLastMatch;

    private long mLastStepTimeStamp;

    private ArrayList<Float> eventValueHistory = new ArrayList<Float>();

    private float mPreviousDiff;

    private float mPeakToPeakLimit = 30;

    private int mStepOccurance;

    private Object hasWalkedLock = new Object();

    @Override
    public void onSensorsUpdate(float[] accelerometer, long eventTimeStamp) {

        // Each axis maps to 240 - 30*a, then the three are averaged. For example, 9.81 on one axis
        // and 0 on the others gives (-54.3 + 240 + 240) / 3 = 141.9.
        float average = 0.0f;
        for (int i = 0; i < 3; i++)
            average += OFFSET_VALUE + accelerometer[i] * SCALE_VALUE;
        // Newest first; only the last three averages are kept.
        eventValueHistory.add(0, average / 3.0f);

        while (eventValueHistory.size() > 3)
            eventValueHistory.remove(3);

        average = 0.0f;
        for (int i = 0; i < eventValueHistory.size(); i++)
            average += eventValueHistory.get(i);
        // This always divides by 3, so the first two readings give smaller averages.
        average /= 3.0f;


        //The current direction is either rising or falling depending on if its above or below the previous point in the inputted sequence
        int currentDirection = getDirection(average, mPreviousReading);
        //A change of direction marks a local minimum or maximum
        int extremityType = currentDirection - mPreviousDirection;
        // Event timestamps are in nanoseconds, so dividing by NANOS_PER_MILLISECOND gives
        // milliseconds. The step count resets after 3000 ms without a step.
        if ((eventTimeStamp - mLastStepTimeStamp) / NANOS_PER_MILLISECOND >= 3000) {
            mStepOccurance = 0;
            mLastStepTimeStamp = 0;
        }
        if (Math.abs(extremityType) > 0) {
            // A rise maps to 1 and a fall to 0, which selects the extremum type.
            extremityType = Math.signum(extremityType) > 0 ? 1 : 0;

            float peakToPeak = Math.abs(mPreviousReading - mPreviousMinMaxValue);
            if (peakToPeak > mPeakToPeakLimit) {
                //If the change is higher then the limit the step may be valid, to make sure the step is valid further measures are also done
                boolean almostAsLargeAsPrevious = peakToPeak > (mPreviousDiff * (2f / 3f));
                boolean previousSmallEnough = mPreviousDiff > (peakToPeak / 3f);
                // This fails only when the last accepted extremum was of the opposite type; -1
                // never blocks.
                boolean noiseFlatline = !(mLastMatch == 1 - extremityType);
                if (almostAsLargeAsPrevious && previousSmallEnough && noiseFlatline) {

                    long timeDelta = 0;
                    if (mStepOccurance == 0) {
                        firstStep = true;
                    } else {
                        timeDelta = (eventTimeStamp - mLastStepTimeStamp) / NANOS_PER_MILLISECOND;
                    }

                    // Counted steps must be at least 250 ms apart. The first step after a reset
                    // always counts.
                    if (timeDelta >= 250 || firstStep) {
                        mStepOccurance++;
                        mLastMatch = extremityType;
                        mLastStepTimeStamp = eventTimeStamp;
                        firstStep = false;
                    }

                    // The extremum type is recorded even when the step came too soon to count.
                    mLastMatch = extremityType;
                } else {
                    mLastMatch = -1;
                }
                mPreviousMinMaxValue = mPreviousReading;
            }
            mPreviousDiff = peakToPeak;
        }
        mPreviousReading = average;
        mPreviousDirection = currentDirection;

        boolean isWalking = isWalking();
        if (isWalking) {
            synchronized (hasWalkedLock) {
                hasWalkedSinceLastBroadcast = true;
            }
        }
    }

    /**
     * Returns 1 if the average value rises compared to the previous one, -1 if it falls and 0 otherwise.
     */
    private int getDirection(float average, float previousAverage) {
        return average > previousAverage ? 1 : (average < previousAverage ? -1 : 0);
    }

    private boolean isWalking() {
        return mStepOccurance > 2;
    }

    /**
     * The flag is set on the sensor thread and cleared only by broadcastMade, so it is read under
     * the lock.
     */
    public boolean hasWalkedSinceLastBroadcast() {
        synchronized (hasWalkedLock) {
            return hasWalkedSinceLastBroadcast;
        }
    }

    public void broadcastMade() {
        synchronized (hasWalkedLock) {
            hasWalkedSinceLastBroadcast = false;
        }
    }
}
