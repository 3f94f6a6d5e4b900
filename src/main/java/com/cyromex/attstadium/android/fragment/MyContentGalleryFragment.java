package com.cyromex.attstadium.android.fragment;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.FanZoneActivity;
import com.cyromex.attstadium.android.activity.MyContentActivity;
import com.cyromex.attstadium.android.io.cme.models.LockerDownloadContent;
import com.cyromex.attstadium.android.io.cme.models.LockerDownloadContentObject;
import com.cyromex.attstadium.android.mycontent.loaders.MyContentLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the locker thumbnails in a square-celled grid. Cell sizes are computed from the measured
 * root view once it is first laid out, and the grid is padded with filler cells so it always
 * reaches the bottom of the screen.
 */
public class MyContentGalleryFragment extends BlurFragment implements LoaderManager.LoaderCallbacks<LockerDownloadContentObject>, AdapterView.OnItemClickListener {
   /**
    * All the cell and row math below, in both the fragment and the adapter, assumes the grid shows
    * this many columns.
    */
   public static int NUMBER_OF_CELLS_PER_ROW = 3;
   private static int cellMargin = 10;
   private GridView mGridView;
   private Context mContext;
   private ImageAdapter mImageAdapter;
   private ProgressBar mProgressBar;
   private View mTutorialView;
   private ArrayList<LockerDownloadContent> mLockerDownloadContentObjects;
   /**
    * Runs once, after the first layout pass, because the view's width and height are still 0 in
    * onViewCreated.
    */
   private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
      public void onGlobalLayout() {
         // The listener removes itself first so the padding and spacing changes below, which cause
         // another layout, don't rebuild the adapter again.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
         }
         else {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         }

         int totalWidth = mView.getWidth();
         int totalHeight = mView.getHeight();
         // Example: width 1080 leaves 1080 - 10*2 = 1060 for cells, so cellSize = 353 and
         // remainingPixels = 1.
         int totalCellWidth = totalWidth - (cellMargin * (NUMBER_OF_CELLS_PER_ROW-1));
         int cellSize = (totalCellWidth) / NUMBER_OF_CELLS_PER_ROW;
         int remainingPixels = (totalCellWidth) % NUMBER_OF_CELLS_PER_ROW;   //These remaining pixels will be used to determine how much padding the gridview needs
         // Each row takes a cell plus one margin. With height 1600 that is 1600/363 = 4 full rows,
         // leaving 1600 - 1452 = 148 pixels for a partial last row.
         int numberOfRowsWhichFitHeight = totalHeight/(cellMargin + cellSize);
         int remainingHeight = totalHeight - ((cellMargin + cellSize)*numberOfRowsWhichFitHeight); //The height the last row will be

         mImageAdapter = new ImageAdapter(mContext, cellSize, numberOfRowsWhichFitHeight, remainingHeight);    //Sets each grid item to be the correct size
         // An odd leftover loses one pixel here, e.g. 1/2 = 0 on each side.
         getGridView().setPadding((remainingPixels) / 2, 0, (remainingPixels) / 2, 0);          //Pads the gridview so all of the grid items are centered
         getGridView().setVerticalSpacing(cellMargin);
         getGridView().setHorizontalSpacing(cellMargin);
         if (mLockerDownloadContentObjects != null) {
            mImageAdapter.setLockerDownloadContentObjects(mLockerDownloadContentObjects);
         }
         getGridView().setAdapter(mImageAdapter);
      }
   };
   private View mView;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_my_content, container, false);
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      setGridView((GridView) view.findViewById(R.id.gridView));
      getGridView().setOnItemClickListener(this);
      mView = view;
      mContext = MyContentGalleryFragment.this.getActivity();
      mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
      mTutorialView = view.findViewById(R.id.tutorial);
      mView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener); //Used to set up the grid layout once the view has been set up

      // The flag is saved before the tutorial is shown, so it appears on the first visit only. The
      // grid stays hidden until content arrives.
      if(!FanZoneActivity.userHasViewedLockerTutorial(mContext)) {
         FanZoneActivity.setUserHasViewedLockerTutorial(mContext);
         mTutorialView.setVisibility(View.VISIBLE);
         getGridView().setVisibility(View.GONE);
      }
      // This uses the activity's LoaderManager, so id 0 is shared with any other loader the
      // activity starts.
      getActivity().getLoaderManager().initLoader(0, null, this);
   }

   public GridView getGridView() {
      return mGridView;
   }

   public void setGridView(GridView gridView) {
      mGridView = gridView;
   }

   @Override
   public Loader<LockerDownloadContentObject> onCreateLoader(int id, Bundle args) {
      return new MyContentLoader(getActivity());
   }

   /**
    * A null result, a null list and an empty list all show the tutorial view as the empty state
    * and leave the grid's visibility as it was. The progress bar is hidden in every case.
    */
   @Override
   public void onLoadFinished(Loader<LockerDownloadContentObject> loader, LockerDownloadContentObject lockerDownloadContentObject) {
      //If the response is empty display the no content view
      if(lockerDownloadContentObject == null 		|| 
    		  lockerDownloadContentObject.getLockerDownloadObjects() == null ) {
    	  	mTutorialView.setVisibility(View.VISIBLE);
          }
          else{
    	  if (lockerDownloadContentObject.getLockerDownloadObjects().size() == 0){
    		  mTutorialView.setVisibility(View.VISIBLE);
    	  }
    	  else
    	  {
    		  mTutorialView.setVisibility(View.GONE);
    		  getGridView().setVisibility(View.VISIBLE);
	          mLockerDownloadContentObjects = lockerDownloadContentObject.getLockerDownloadObjects();
	          if (mImageAdapter != null) {
	             mImageAdapter.setLockerDownloadContentObjects(lockerDownloadContentObject.getLockerDownloadObjects());
	             mImageAdapter.notifyDataSetChanged();
	          }
    	  }
    	  
      }
      mProgressBar.setVisibility(View.GONE);
   }

   @Override
   public void onLoaderReset(Loader<LockerDownloadContentObject> loader) {
      //Nothing to do here
   }

   /**
    * Only positions below the list size reach here, because isEnabled turns off the filler cells.
    * getItem returns null, so the list is read directly.
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(getActivity(), MyContentActivity.class);
      intent.putExtra(MyContentActivity.EVENT_ID_KEY, mImageAdapter.getLockerDownloadContentObjects().get(position).getmEventID());
      startActivity(intent);
   }

   /**
    * Used to display the grid of locker images
    */
   public class ImageAdapter extends BaseAdapter {

      private Context mContext;
      private int mCellSize;
      private int mNumberOfRowsWhichCanFitHeight;
      private int mRemainingHeight;
      private ArrayList<LockerDownloadContent> mLockerDownloadContentObjects;
      /**
       * Stays -1 until getCount takes its screen-filling branch. While it is -1, no filler row
       * gets the shortened height.
       */
      private int lastRowNumber = -1;

      public ImageAdapter(Context c, int size, int numberOfRowsWhichCanFitHeight, int remainingHeight) {
         setContext(c);
         setCellSize(size);
         setNumberOfRowsWhichCanFitHeight(numberOfRowsWhichCanFitHeight);
         setRemainingHeight(remainingHeight);
      }

      /**
       * The gridview may add a filler row after the images, so the number of rows
       * actually holding images is needed to know how many items are required.
       * 
       * @return Get the total number of image rows the user has
       */
      public int getNumberOfActualImageRows() {
         int numberOfRows = 0;
         if(mLockerDownloadContentObjects != null) {
            int numberOfActualImages = mLockerDownloadContentObjects.size();
            // This rounds up to whole rows: 7 images give 3 rows, 6 images give 2, and an empty
            // list gives 0.
            numberOfRows = (numberOfActualImages + NUMBER_OF_CELLS_PER_ROW - 1)/NUMBER_OF_CELLS_PER_ROW;
         }
         return numberOfRows;
      }

      /**
       * Returns 0 while the list is null, so getView never runs without data. This method also
       * sets mRemainingHeight and lastRowNumber, which getView reads, so it must be called before
       * getView.
       */
      @Override
      public int getCount() {
         int count = 0;
         //Another row is tacked on to fill the screen; if the number of actual image rows is greater than the number which will fill the screen
         //we do not want to add another row on
         if(mLockerDownloadContentObjects != null) {
            int numberOfActualImageRows = getNumberOfActualImageRows();
            if(numberOfActualImageRows > mNumberOfRowsWhichCanFitHeight) {
               count = NUMBER_OF_CELLS_PER_ROW * (numberOfActualImageRows);
            }
            else {
               // The last row is never taller than a full cell. Without this clamp, a leftover
               // taller than a cell would stretch the final filler row.
               if(mRemainingHeight >= mCellSize) {
                  mRemainingHeight = this.mCellSize;
               }
               // Example: 4 rows fit and 5 images give 2 rows, so there are (4+1)*3 = 15 cells and
               // row 5 is 148 pixels high.
               lastRowNumber = mNumberOfRowsWhichCanFitHeight+1;
               count = ((mNumberOfRowsWhichCanFitHeight+1)*NUMBER_OF_CELLS_PER_ROW);
            }
         }
         return count;
      }

      @Override
      public boolean areAllItemsEnabled() {
         //The trailing cells are blank filler cells which can't be clicked
         return false;
      }

      /**
       * Cells past the end of the list are filler, and disabling them keeps onItemClick from
       * indexing past the list.
       */
      @Override
      public boolean isEnabled(int position) {
         if(mLockerDownloadContentObjects == null) {
            return true;
         }
         else if(position < mLockerDownloadContentObjects.size()) {
            return true;
         }
         return false;
      }

      @Override
      public Object getItem(int position) {
         return null;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ImageView imageView;
         // A recycled view can carry the previous cell's bitmap and size, so both are reset below
         // before reuse.
         if (convertView == null) {  // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
         } else {
            imageView = (ImageView) convertView;
         }
         //Set the grid cell overlay color on the imageview and clear any recycled bitmap
         imageView.setBackgroundColor(mContext.getResources().getColor(R.color.mycontent_blur_overlay));
         imageView.setImageBitmap(null);

         //The position is less than the number of image objects we have
         if(position < mLockerDownloadContentObjects.size()) {
            LockerDownloadContent lockerContentObject = mLockerDownloadContentObjects.get(position);
            Picasso.with(mContext).load(lockerContentObject.getThumbnailUrl()).into(imageView);
            imageView.setLayoutParams(new AbsListView.LayoutParams(getCellSize(), getCellSize()));
         }
         else {
            //Empty filler cell: only the last filler row gets the leftover height
            Picasso.with(mContext).cancelRequest(imageView);
            int numberOfActualImageRows = getNumberOfActualImageRows();
            // Rows are counted from 1 here to match getNumberOfActualImageRows and lastRowNumber.
            int currentPositionBelongsToRow = (position/NUMBER_OF_CELLS_PER_ROW) + 1;
            if(currentPositionBelongsToRow > numberOfActualImageRows) {
               if(currentPositionBelongsToRow == lastRowNumber) {
                  //The width should be the width of the cell, but on the last row, which is incomplete, the height should be the leftover pixels
                  imageView.setLayoutParams(new AbsListView.LayoutParams(getCellSize(), mRemainingHeight));
               }
               else {
                  imageView.setLayoutParams(new AbsListView.LayoutParams(getCellSize(), getCellSize()));
               }
            }
            else {
               // Empty cells in rows that also hold images keep the full square size so the row
               // stays aligned.
               imageView.setLayoutParams(new AbsListView.LayoutParams(getCellSize(), getCellSize()));
            }
         }
         return imageView;
      }

      public Context getContext() {
         return mContext;
      }

      public void setContext(Context context) {
         mContext = context;
      }

      public int getCellSize() {
         return mCellSize;
      }

      public void setCellSize(int size) {
         mCellSize = size;
      }

      public ArrayList<LockerDownloadContent> getLockerDownloadContentObjects() {
         return mLockerDownloadContentObjects;
      }

      public void setLockerDownloadContentObjects(ArrayList<LockerDownloadContent> lockerDownloadContentObjects) {
         mLockerDownloadContentObjects = lockerDownloadContentObjects;
      }

      public int getNumberOfRowsWhichCanFitHeight() {
         return mNumberOfRowsWhichCanFitHeight;
      }

      public void setNumberOfRowsWhichCanFitHeight(int numberOfRowsWhichCanFitHeight) {
         mNumberOfRowsWhichCanFitHeight = numberOfRowsWhichCanFitHeight;
      }

      public int getRemainingHeight() {
         return mRemainingHeight;
      }

      public void setRemainingHeight(int remainingHeight) {
         mRemainingHeight = remainingHeight;
      }

   }
}
