/*
 * Shows an image from a content URI, decoded at a reduced size to fit its container, in a crop
 * view locked to an aspect ratio, then uploads the cropped result. onCreateView reads the mode and
 * URI from the arguments and sets the starting ratio. It posts a decode that runs after layout,
 * and the crop view is added once the bitmap exists. In fan-zone mode, a five-position ViewPager
 * of labels switches between square, vertical and horizontal; each ratio setter also records the
 * crop type name and the maximum output size that submit uses. Submit crops, may scale the result
 * down, and uploads it with this fragment as the callback, which then informs the
 * OnImageSubmitListener or shows an alert.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.ATTImageUploader;
import com.cyromex.attstadium.android.io.cme.Callback;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.io.cme.models.AppConfigContainer;
import com.cyromex.attstadium.android.listener.OnImageSubmitListener;
import com.cyromex.attstadium.android.widget.TypefaceButton;
import com.cyromex.attstadium.android.widget.TypefaceTextView;
import com.edmodo.cropper.CropImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to page changes from the ratio picker, to clicks from the two buttons and the picker
 * labels, and acts as Callback<String> for upload results.
 */
public class ImageCropFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, Callback<String> {
	
	/**
	 * Output caps per crop type: at submit, a crop larger than the cap in both width and height is
	 * scaled to exactly the cap.
	 */
	public static final int SQUARE_MAX_RESOLUTION = 800;
	public static final int HORIZONTAL_MAX_RESOLUTION_X_VALUE = 800;
	public static final int HORIZONTAL_MAX_RESOLUTION_Y_VALUE = 600;
	public static final int VERTICAL_MAX_RESOLUTION_X_VALUE = 600;
	public static final int VERTICAL_MAX_RESOLUTION_Y_VALUE = 800;
	/**
	 * Ratio pairs passed to CropImageView.setAspectRatio; each matches the cap of the same
	 * orientation, e.g. 3:4 with 600x800.
	 */
	public static final int HORIZONTAL_ASPECT_RATIO_X_VALUE = 4;
	public static final int HORIZONTAL_ASPECT_RATIO_Y_VALUE = 3;
	public static final int VERTICAL_ASPECT_RATIO_X_VALUE = 3;
	public static final int VERTICAL_ASPECT_RATIO_Y_VALUE = 4;		
	public static final int SQUARE_ASPECT_RATIO_VALUE = 1;	
	
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    public static final String ARG_IMAGE_URI = "imgUri";
    public static final String ARG_IMAGE_CROP_MODE = "imgCropMode";
    
	public static final String FAN_ZONE_IMAGE_SUBMIT_TIME = "imageSubmitTime";
	
	private static final String TAG = ImageCropFragment.class.getSimpleName();
    
    /**
     * The mode picks the starting ratio, whether the ratio picker is shown, and the picture type
     * sent to the uploader.
     */
    public static enum ImageCropMode {
    	ImageCropProfilePictureMode,
    	ImageCropFanZonePictureMode,
    }
    
    private Uri mImageUri;
    private ImageCropMode mImageCropMode;
    
    private ViewPager mViewPager;
    private FrameLayout mImageContainer;
    
    private TypefaceButton mCancelButton;
    private TypefaceButton mSubmitButton;
    
    private CropImageView mCropImageView;
    private TypefaceTextView mSelectedTextView;
    private ImageCropPagerAdapter mPagerAdapter;
    
    /**
     * Downsampled source shown in the crop view; it stays null until the posted decode runs, and
     * also if decoding fails.
     */
    private Bitmap mBitmap;
    /**
     * The crop from the last submit, kept so success can hand it to the listener.
     */
    private Bitmap mCroppedImage;
    
    private OnImageSubmitListener mOnImageSubmitListener;
    
    /**
     * Set by the ratio setters and read in onClick when capping the output size.
     */
    private int mMaximumResolutionWidth;
    private int mMaximumResolutionHeight;
    
    /**
     * Crop type name passed to the uploader, matching the ratio last set.
     */
    private String mCropType;
    
    private ProgressDialog mProgressDialog;
    
    private Runnable mUpdateRunnable;
    
    /**
     * Posts to the main thread, where the crop view is attached.
     */
    private Handler mBitMapTaskHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Stores the URI and mode as fragment arguments, which onCreateView reads back instead of
     * using constructor fields.
     */
    public static ImageCropFragment newInstance(Uri imageUri, ImageCropMode imageCropMode) {
    	ImageCropFragment fragment = new ImageCropFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        args.putSerializable(ARG_IMAGE_CROP_MODE, imageCropMode);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The mode must be set before the ratio choice and the pager setup below, which both
    	// branch on it.
    	setImageCropMode((ImageCropMode)getArguments().getSerializable(ARG_IMAGE_CROP_MODE));
    	
        View rootView = inflater.inflate(R.layout.fragment_image_crop, container, false);
        
        mImageContainer = (FrameLayout)rootView.findViewById(R.id.imageContainer);
        mImageUri = (Uri)getArguments().getParcelable(ARG_IMAGE_URI);
        
		// Built here so the ratio setters have a view to configure; it is only added to the
		// container once the bitmap is decoded.
		mCropImageView = new CropImageView(getActivity());
		mCropImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Fan-zone mode starts vertical, matching the label the pager highlights first; profile
		// mode is square only.
		if (mImageCropMode==ImageCropMode.ImageCropFanZonePictureMode) {
			setVerticalCropAspectRatio();
		} else {
			setSquareCropAspectRatio();
		}
		
		decodeBitMapTask();
		// Assigned after decodeBitMapTask posts its task, which still works because that task runs
		// in a later main-loop pass, after this method has returned.
		mUpdateRunnable = new Runnable() {
			
			@Override
			public void run() {
				updateImageCropView();
			}
		};
        
        mViewPager = (ViewPager)rootView.findViewById(R.id.pager);
        
        if (mImageCropMode==ImageCropMode.ImageCropFanZonePictureMode) {
	        mPagerAdapter = new ImageCropPagerAdapter(getActivity());
	        mPagerAdapter.setOnClickListener(this);
	        mViewPager.setAdapter(mPagerAdapter);
	        mViewPager.setOnPageChangeListener(this);
	        // Page 1 centres the "VERTICAL" label, the same ratio chosen above.
	        mViewPager.setCurrentItem(1);
        } else {
        	// Profile pictures stay square, so the picker is hidden.
        	mViewPager.setVisibility(View.GONE);
        }
        
        mCancelButton = (TypefaceButton)rootView.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);
        
        mSubmitButton = (TypefaceButton)rootView.findViewById(R.id.submit);
        mSubmitButton.setOnClickListener(this);
        
        // Created once and reused for every submit.
        mProgressDialog = new ProgressDialog(getActivity());
        
        return rootView;
    }
    
    /**
     * Runs on the main thread after decoding; the crop view is attached to the container only at
     * this point.
     */
    private void updateImageCropView() {
    	mCropImageView.setImageBitmap(mBitmap);
		// Locks the crop box to the ratio last passed to setAspectRatio.
		mCropImageView.setFixedAspectRatio(true);
    	mImageContainer.addView(mCropImageView);
    }
    
    /**
     * Once the container is laid out, reads its size as the decode target, then posts
     * mUpdateRunnable to the main looper to show the bitmap.
     */
    private void decodeBitMapTask() {
		Runnable bitMapTask = new Runnable() {
			
			@Override
			public void run() {
				// The decode itself runs on the main thread inside this task; the handler post
				// only puts attaching the view into a separate message.
				mBitmap = decodeSampledBitmap(mImageUri, mImageContainer.getWidth(), mImageContainer.getHeight());
				mBitMapTaskHandler.post(mUpdateRunnable);
			}
		};
		mImageContainer.post(bitMapTask);
    }
    
    /**
     * Decodes in two passes: a bounds-only decode reads the source size, then a real decode
     * applies the computed sample size. Returns null if the stream can't be opened or read,
     * because the exceptions are caught and printed.
     */
    private Bitmap decodeSampledBitmap(Uri imageUri, int reqWidth, int reqHeight) {

    	Bitmap decodedBitmap = null;
        // Decode bitmap with inSampleSize set
    	InputStream is;
		try {
			is = getActivity().getContentResolver().openInputStream(imageUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
	        // With this flag set, decodeStream returns no pixels and only fills outWidth and
	        // outHeight.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(is, null, options);
	        is.close();
	        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    	Log.d(TAG, "decodeSampledBitmap: calculateInSampleSize: " + options.inSampleSize);
	        options.inJustDecodeBounds = false;
	        is = getActivity().getContentResolver().openInputStream(imageUri);
	        decodedBitmap = BitmapFactory.decodeStream(is, null, options);
	        is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return decodedBitmap;
	}
	
	/**
	 * Returns the smallest divisor at which half the source fits the request. For example, a
	 * 4000x3000 source and a 1000x1500 request give halves of 2000 and 1500: at 1 the width half
	 * 2000 exceeds 1000, and at 2 the halves are 1000 and 750, which fit, so the result is 2.
	 * BitmapFactory rounds values that are not powers of two down to one.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
        int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    Log.d(TAG, "calculateInSampleSize: orig height: " + height + ", width: " + width);
	    Log.d(TAG, "requested height " + reqHeight + ", requested width: " + reqWidth);
	    
	    // A source that already fits keeps a sample size of 1. If the requested size is 0, the
	    // loop only stops once inSampleSize exceeds both halves.
	    if (height > reqHeight || width > reqWidth) {
	
	
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	
	        // Increase inSampleSize until both halved dimensions fit within the requested size.
	        while ((halfHeight / inSampleSize) > reqHeight
	                || (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize++;
	        }
	    }
	
	    return inSampleSize;
	}
	    
    /**
     * Each call turns the crop image a further 90 degrees.
     */
    public void rotate() {
    	mCropImageView.rotateImage(90);
    }
    
    /**
     * Each ratio setter keeps the crop view's ratio, mCropType and the output cap in step, so they
     * must change together.
     */
    public void setSquareCropAspectRatio() {
    	setCropAspectRatio(SQUARE_ASPECT_RATIO_VALUE, SQUARE_ASPECT_RATIO_VALUE);
    	mCropType = "square";
    	mMaximumResolutionWidth = SQUARE_MAX_RESOLUTION;
    	mMaximumResolutionHeight = SQUARE_MAX_RESOLUTION;
    }
    
    public void setVerticalCropAspectRatio() {
    	setCropAspectRatio(VERTICAL_ASPECT_RATIO_X_VALUE, VERTICAL_ASPECT_RATIO_Y_VALUE);
    	mCropType = "vertical";
    	mMaximumResolutionWidth = VERTICAL_MAX_RESOLUTION_X_VALUE;
    	mMaximumResolutionHeight = VERTICAL_MAX_RESOLUTION_Y_VALUE;
    }
    
    public void setHorizontalCropAspectRatio() {
    	setCropAspectRatio(HORIZONTAL_ASPECT_RATIO_X_VALUE, HORIZONTAL_ASPECT_RATIO_Y_VALUE);
    	mCropType = "horizontal";
    	mMaximumResolutionWidth = HORIZONTAL_MAX_RESOLUTION_X_VALUE;
    	mMaximumResolutionHeight = HORIZONTAL_MAX_RESOLUTION_Y_VALUE;
    }
    
    /**
     * Needs mCropImageView, so it can only be called after onCreateView has built it.
     */
    public void setCropAspectRatio(int aspectRatioX, int aspectRatioY) {
    	mCropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
    }
    
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Pages 0, 1 and 2 select square, vertical and horizontal. The previous label gets the regular
	 * font back and the new one gets the highlight font.
	 */
	@Override
	public void onPageSelected(int selectedPage) {
		if (mSelectedTextView!=null) {
			mSelectedTextView.setTypeface("TitilliumText22L003.otf");
		}
		switch (selectedPage) {
		case 0:
			setSquareCropAspectRatio();
			mSelectedTextView = (TypefaceTextView) mViewPager.getChildAt(0);
			break;
		case 1:
			setVerticalCropAspectRatio();
			mSelectedTextView = (TypefaceTextView) mViewPager.getChildAt(2);
			break;
		case 2:
			setHorizontalCropAspectRatio();
			mSelectedTextView = (TypefaceTextView) mViewPager.getChildAt(3);
			break;
		// Pages 3 and 4 change neither the ratio nor the label, so the previous label is
		// highlighted again below.
		default:
			break;
		}
		if (mSelectedTextView!=null) {
			mSelectedTextView.setTypeface("TitilliumText22L005.otf");
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v==mCancelButton) {
			// Cancel closes the whole host activity.
			getActivity().finish();
		} else if (v==mSubmitButton) {
			
			// A non-cancelable dialog blocks input until success or failure dismisses it.
			mProgressDialog.setMessage("Uploading");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
    		 mCroppedImage = mCropImageView.getCroppedImage();
    		 
    		 // Scaling needs both sides over the cap: a 1200x1600 vertical crop becomes 600x800,
    		 // but a 900x700 crop stays as it is because its height is under 800. The output is
    		 // forced to the cap's exact size.
    		 if (mCroppedImage.getWidth()>mMaximumResolutionWidth && mCroppedImage.getHeight()>mMaximumResolutionHeight) {
    			 mCroppedImage = Bitmap.createScaledBitmap(mCroppedImage, mMaximumResolutionWidth, mMaximumResolutionHeight, true); 
    		 }
    		 
    		 // A signed-in user goes through the app config check; otherwise the profile upload is
    		 // used whatever the mode.
    		 if (AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession()!=null) {
    			 
    			 final ATTImageUploader.PictureType pictureType = getImageCropMode()==ImageCropMode.ImageCropFanZonePictureMode ? ATTImageUploader.PictureType.FanZonePicture : ATTImageUploader.PictureType.ProfilePicture; 
    			 
    				// The config is fetched first to learn whether uploads are disabled.
    				AttStadiumApplication.getInstance().getCMEApi().getAppConfig(new Callback<AppConfig>() {
    					
    					@Override
    					public void success(AppConfig content) {
    						boolean uploadsDisabled = content.getDisableUploads();
    						// A fan-zone picture with uploads disabled skips the upload, and
    						// success is reported with a null URL, so the listener still gets the
    						// cropped image.
    						if (pictureType == ATTImageUploader.PictureType.FanZonePicture && uploadsDisabled) {
    							ImageCropFragment.this.success(null);
    						} else {
    							ATTImageUploader.getInstance().uploadImageToAmazonS3AndCMS(mCroppedImage, pictureType, ImageCropFragment.this, getActivity(), mCropType);
    						}
    					};
    					
    					@Override
    					public void failure(String errorMessage) {
    						// When the fetch fails, the decision falls back on the config held by
    						// the application.
    						if (pictureType == ATTImageUploader.PictureType.FanZonePicture && AttStadiumApplication.getInstance().getAppConfig().getDisableUploads()) {
    							ImageCropFragment.this.success(null);
    						} else {
    							ATTImageUploader.getInstance().uploadImageToAmazonS3AndCMS(mCroppedImage, pictureType, ImageCropFragment.this, getActivity(), mCropType);
    						}
    					}
    					
    					@Override
    					public AppConfig deserialize(String jsonString) {
    						// The response is read as a JSON array of containers, and only the
    						// first one's config is used; a null or empty array gives a null
    						// config.
    						TypeToken<List<AppConfigContainer>> container = new TypeToken<List<AppConfigContainer>>() {};
    						Gson gson = new Gson();
    						List<AppConfigContainer> result = gson.fromJson(jsonString, container.getType());
    						AppConfig config = null;
    						if (result!=null && result.size()>0) {
    							config = result.get(0).getConfig();
    						}
    						return config;
    					}
    				});
    			 
    		 } else {
    			 ATTImageUploader.getInstance().uploadProfileImageToAmazonS3(mCroppedImage, ImageCropFragment.this, getActivity());
    		 }
		} else {
			// Picker labels carry their page index as a string tag ("0" to "2"), set by the
			// adapter.
			String position = (String)v.getTag();
			mViewPager.setCurrentItem(Integer.parseInt(position));
		}
		
	}
	
	public TypefaceButton getCancelButton() {
		return mCancelButton;
	}

	public void setCancelButton(TypefaceButton cancelButton) {
		this.mCancelButton = cancelButton;
	}

	public TypefaceButton getSubmitButton() {
		return mSubmitButton;
	}

	public void setSubmitButton(TypefaceButton submitButton) {
		this.mSubmitButton = submitButton;
	}
	
	public OnImageSubmitListener getOnImageSubmitListener() {
		return mOnImageSubmitListener;
	}

	public void setOnImageSubmitListener(OnImageSubmitListener onImageSubmitListener) {
		this.mOnImageSubmitListener = onImageSubmitListener;
	}

	public ImageCropMode getImageCropMode() {
		return mImageCropMode;
	}

	public void setImageCropMode(ImageCropMode imageCropMode) {
		this.mImageCropMode = imageCropMode;
	}
	
    @Override
    public String deserialize(String jsonString) {
        return null;
    }

    /**
     * Calls the listener without a null check, so setOnImageSubmitListener must be called before
     * submit.
     */
    @Override
    public void success(String imageURL) {
    	mProgressDialog.dismiss();
    	mOnImageSubmitListener.onImageSubmit(mCroppedImage, mImageCropMode, imageURL);
    }

	@Override
	public void failure(String errorMessage) {
		mProgressDialog.dismiss();
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Upload Failed!");
		alertDialog.setMessage(errorMessage);
		// A null listener means the OK button only dismisses the alert.
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
		alertDialog.show();
	}
	
	/**
	 * The view is cleared first so it no longer holds the bitmap once it is recycled; mBitmap must
	 * already be decoded.
	 */
	public void recycleBitmap() {
		mCropImageView.setImageBitmap(null);
		mBitmap.recycle();
	}
	
	/**
	 * Provides five picker positions of text labels, reusing the label views that destroyItem
	 * returns.
	 */
	private class ImageCropPagerAdapter extends PagerAdapter {
		
		private Context mContext;
		private View.OnClickListener mOnClickListener;
		private List<TypefaceTextView> mRecycleViews;
		
		public ImageCropPagerAdapter(Context context) {
			mContext = context;
			mRecycleViews = new ArrayList<TypefaceTextView>();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every item as changed when the data set is
			// reported as changed.
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TypefaceTextView view;
			if (mRecycleViews.size()>0) {
				view = mRecycleViews.remove(0); // Remove it from the Recycle List
			} else {
				view = new TypefaceTextView(mContext);
			}
			
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			view.setTextColor(Color.WHITE);
			view.setTextSize(16);
			// The font is reset because a reused view may still carry the highlight font.
			view.setTypeface("TitilliumText22L003.otf");
			
			container.addView(view);

			// Highlight the vertical option when no recycled views are left
			if (mRecycleViews.size()==0 && position==2) {
				view.setTypeface("TitilliumText22L005.otf");
			}
			
			// The label at adapter position p carries tag p-1, which is the page at which that
			// label sits in the centre.
			switch (position) {
			case 1:
				view.setText("SQUARE");
				view.setOnClickListener(mOnClickListener);
				view.setTag(String.valueOf(0));
				break;
			case 2:
				view.setText("VERTICAL");
				view.setOnClickListener(mOnClickListener);
				view.setTag(String.valueOf(1));
				break;
			case 3:
				view.setText("HORIZONTAL");
				view.setOnClickListener(mOnClickListener);
				view.setTag(String.valueOf(2));
				break;
			// Positions 0 and 4 are blank, unclickable padding so that the first and last labels
			// can reach the centre.
			default:
				view.setText("");
				view.setOnClickListener(null);
				break;
			}

			return (view);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mRecycleViews.add(((TypefaceTextView)object)); // Keep the view for reuse
			container.removeView(((TypefaceTextView)object));
		}

		@Override
		public int getCount() {
			// Five positions, each a third of the pager's width, so three are visible, and the
			// current page p centres position p+1.
			return 5;
		}
		
		@Override
		public float getPageWidth(int position) {
			return 0.33f;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
		}
		
	}

}
