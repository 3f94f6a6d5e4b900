/*
 * Shows a picked image in a square, fixed-ratio crop view under a header, with a rotate button and
 * a crop button laid over the view's top-left corner. Cropping runs asynchronously. When the
 * result arrives without error, the bitmap is written to storage, its path is saved as the profile
 * picture, the bitmap is sent for upload and the panel closes. On an error it only logs the
 * message and the panel stays open.
 */
package com.cynetor.vnprofile.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnprofile.R;

public class ProfileImageCropPanel extends ContentPanel {
    private Uri profileImageUri;
    private CropImageView cropImageView;
    private ImageButton rotateImageButton;
    private Button cropButton;

    /**
     * This constructor leaves profileImageUri null, so the crop view is given a null uri.
     */
    public ProfileImageCropPanel(Context context)
    {
        super(context);
        initializePanel();
    }

    public ProfileImageCropPanel(Context context, Object params) {
        super(context);
        // params must be a Uri; any other non-null type fails the cast with a ClassCastException.
        this.profileImageUri = (Uri) params;
        initializePanel();
    }

    public void activate() {
        super.activate();
    }

    public void deactivate() {
        super.deactivate();
    }

    private void initializePanel() {
        m_PanelId = "crop_mage_panel";

        m_HeaderBar = HeaderBar.create(this, "My Profile");

        cropImageView = new CropImageView(getContext());
        // Loading starts here, so the uri must be set before initializePanel runs, as both
        // constructors ensure.
        cropImageView.setImageUriAsync(profileImageUri);
        cropImageView.setBackgroundColor(Color.BLACK);
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImageView.setScaleType(CropImageView.ScaleType.CENTER_CROP);
        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setShowProgressBar(true);

        rotateImageButton = new ImageButton(getContext());
        rotateImageButton.setImageResource(R.drawable.ic_rotate_right_black_24dp);
        rotateImageButton.setBackgroundColor(Color.TRANSPARENT);
        rotateImageButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rotateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.rotateImage(90);
            }
        });

        // Both buttons are children of the crop view, so their coordinates in doLayout are
        // relative to it rather than to the panel.
        cropImageView.addView(rotateImageButton);

        cropButton = new Button(getContext());
        cropButton.setText("CROP");
        cropButton.setTextColor(Color.WHITE);
        cropButton.setBackgroundColor(Color.TRANSPARENT);
        cropButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.getCroppedImageAsync();
            }
        });
        cropImageView.addView(cropButton);

        cropImageView.setOnGetCroppedImageCompleteListener(new CropImageView.OnGetCroppedImageCompleteListener() {
            @Override
            public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
                if (error == null) {
                    String path = Utils.Image.writeImageToStorage(getContext(), bitmap);
                    // The upload and closePanel still run even if writing returns a null path;
                    // only saveImageLocally checks the path.
                    saveImageLocally(path);
                    User.getInstance().uploadUpdatedProfileImage(bitmap);
                    closePanel();
                } else {
                    CyneTorLog.d(getClass().getSimpleName(), error.getMessage());
                }
            }
        });

        addView(cropImageView);
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        super.doLayout(contentWidth, contentHeight);

        int x = 0;
        int y = 0;
        int w = contentWidth;

        int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);

        m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);

        int rotateImageButtonWidth = rotateImageButton.getMeasuredWidth();

        // The rotate button sits at the crop view's top-left at its measured size, and the crop
        // button follows directly to its right; for example, a rotate button 48 pixels wide puts
        // the crop button's left edge at 48.
        rotateImageButton.layout(x,
                y,
                rotateImageButtonWidth,
                rotateImageButton.getMeasuredHeight());

        cropButton.layout(x + rotateImageButtonWidth,
                y,
                x + rotateImageButtonWidth + cropButton.getMeasuredWidth(),
                cropButton.getMeasuredHeight());

        // Placed below the header and filling the rest of the panel down to contentHeight.
        cropImageView.layout(x,
                headerBarHeight,
                contentWidth,
                contentHeight);
    }

    @Override
    public void onPanelWillPop(ContentPanel panelToPop) {

    }//NOP

    /**
     * A null path skips everything: no setting, no analytics event and no change notifications.
     * Otherwise it stores the path, sends the profile-picture analytics event, then notifies a
     * user change followed by a profile-picture change.
     */
    public static void saveImageLocally(String path) {
        if (path != null) {
            Settings.getInstance().setProfilePic(path);
            Analytics.getInstance().send(Analytics.Categories.PROFILE, Analytics.Actions.PROFILE_PICTURE_UPDATED);
            User.getInstance().notifyUserChanged();
            User.getInstance().notifyProfilePictureChanged();
        }
    }
}
