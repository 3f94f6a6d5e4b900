/*
 * Shows a blurred menu with two buttons, take a photo and pick from the camera roll, and logs an
 * analytics event each time the view is built. Clicks are sent to a PostAPictureCallback that must
 * be supplied through its setter, because nothing in this class assigns it otherwise.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.widget.TypefaceButton;
import com.dorvofen.analytics.PwAnalyticsModule;

public class FanZonePostAPictureFragment extends BlurFragment implements View.OnClickListener {
    private TypefaceButton mTakeAPhotoButton;
    private TypefaceButton mCameraRollButton;
    /**
     * Only assigned through setPostAPictureCallback. onClick uses it without a null check, so it
     * must be set before either button can be pressed.
     */
    private PostAPictureCallback mPostAPictureCallback;

    public interface PostAPictureCallback {
        void getPictureFromCameraRoll();

        void takePicture();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs in onCreateView, so the event is recorded again whenever the view is recreated, not
        // only once per fragment.
        PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_event_post_a_pic));
        View view = inflater.inflate(R.layout.fragment_fan_zone_post_a_pic, container, false);
        mTakeAPhotoButton = (TypefaceButton) view.findViewById(R.id.take_a_photo);
        mTakeAPhotoButton.setOnClickListener(this);
        mCameraRollButton = (TypefaceButton) view.findViewById(R.id.camera_roll);
        mTakeAPhotoButton.setOnClickListener(this);
        mCameraRollButton.setOnClickListener(this);
        ImageView backgroundImage = (ImageView) view.findViewById(R.id.background);
        applyBlur(backgroundImage, view.findViewById(R.id.menu_container));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Matches by reference against the stored button fields, so replacing a button through a
        // setter changes which clicked view triggers each action.
        if (mTakeAPhotoButton == v) {
            mPostAPictureCallback.takePicture();
        } else if (mCameraRollButton == v) {
            mPostAPictureCallback.getPictureFromCameraRoll();
        }
    }

    public TypefaceButton getTakeAPhotoButton() {
        return mTakeAPhotoButton;
    }

    /**
     * Only swaps the stored reference. The new button gets no click listener from this class.
     */
    public void setTakeAPhotoButton(TypefaceButton takeAPhotoButton) {
        this.mTakeAPhotoButton = takeAPhotoButton;
    }

    public TypefaceButton getCameraRollButton() {
        return mCameraRollButton;
    }

    public void setCameraRollButton(TypefaceButton cameraRollButton) {
        this.mCameraRollButton = cameraRollButton;
    }

    public PostAPictureCallback getPostAPictureCallback() {
        return mPostAPictureCallback;
    }

    public void setPostAPictureCallback(PostAPictureCallback postAPictureCallback) {
        this.mPostAPictureCallback = postAPictureCallback;
    }
}
