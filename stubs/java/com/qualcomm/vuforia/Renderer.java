// Stand-in for the Vuforia AR engine's Renderer (not served by any registry). Plain renderer stand-in: keeps the background configuration
// and draws nothing; a frame holds the target in front of the camera (CameraDevice.see) when the started tracker's
// active data set has it.
package com.qualcomm.vuforia;

public final class Renderer {
    private static final Renderer INSTANCE = new Renderer();
    private VideoBackgroundConfig config;

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public void setVideoBackgroundConfig(VideoBackgroundConfig config) {
        this.config = config;
    }

    public State begin() {
        State state = new State();
        ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        CameraDevice camera = CameraDevice.getInstance();
        DataSet set = tracker != null && tracker.started && camera.started ? tracker.getActiveDataSet() : null;
        for (int i = 0; set != null && i < set.getNumTrackables(); i++) {
            if (set.getTrackable(i).getName().equals(camera.seen)) {
                state.results.add(new TrackableResult(set.getTrackable(i)));
            }
        }
        return state;
    }

    public void end() {
    }
}
