/*
 * Base ArrayAdapter built on the view-holder pattern: subclasses supply a ViewHolder for each row,
 * and rows are inflated from the resource id given to the constructor. For a new row, getView
 * inflates it, calls init once and stores the holder as the view's tag. For a recycled row it
 * reads the holder back from the tag. In both cases updateViews then binds the current item, so
 * init is for one-time setup and updateViews for per-item data.
 */
package com.cyromex.attstadium.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class CustomArrayAdapter<T> extends ArrayAdapter<T> {
	
	final protected Context mContext;
	final protected LayoutInflater mInflater;
	
	final protected int mResourceId;
	
	/**
	 * Only stored here; subclasses decide whether to attach it to their views.
	 */
	protected View.OnClickListener mOnClickListener;

	public CustomArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
		mResourceId = resource;
		mContext = context;
	}
	
	public CustomArrayAdapter(Context context, int resource, int textViewResourceId){
		super(context, resource, textViewResourceId);
		mInflater = LayoutInflater.from(context);
		mResourceId = resource;
		mContext = context;
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		mOnClickListener = listener; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<T> viewHolder;
		
		// Reuse the view if possible.
		if(convertView == null){
			viewHolder = getViewHolder(position);
			convertView = inflateView(position, parent);
			viewHolder.init(position, getItem(position), convertView);
			convertView.setTag(viewHolder);
		} else {
			// The cast holds because rows created by this adapter were tagged with their holder in
			// the branch above.
			@SuppressWarnings("unchecked")
			ViewHolder<T> tag = (ViewHolder<T>) convertView.getTag();
			viewHolder = tag;
		}
		
		// Always update the view.
		viewHolder.updateViews(position, getItem(position), convertView);
		
		return convertView;
	}
	
	abstract public ViewHolder<T> getViewHolder(int position);
	
	protected View inflateView(int position, ViewGroup parent) {
		// attachToRoot is false so the list adds the row itself, while passing parent still lets
		// the row's layout params be resolved.
		return mInflater.inflate(mResourceId, parent, false);
	}
	
	
	public interface ViewHolder<T> {
		
		/**
		 * Called once when the view holder is created.
		 * @param position
		 * @param convertView
		 */
		public void init(int position, T item, View convertView);
		
		/**
		 * Called whenever the view is reused.
		 * @param position
		 * @param convertView
		 */
		public void updateViews(int position, T item, View convertView);
	}

}
