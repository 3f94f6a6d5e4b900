/*
 * Lets the user pick a start and an end from two string lists and reports the pair to a listener
 * when go is pressed. Each choice is a button that opens a chooser dialog backed by an
 * ArrayAdapter. The button texts hold the selection: the getters, the go callback and setGoEnabled
 * all read them back. setStartList and setEndList supply the lists, and setStartPoint and
 * setEndPoint can then preselect a value that is already in a list.
 */
package com.weltazo.dallas.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltazo.dallas.R;

import java.util.ArrayList;

public class DestinationSelectorLayout extends FrameLayout implements View.OnClickListener
{

	/**
	 * Receives the texts of the start and end buttons at the moment go is pressed.
	 */
	public interface OnDestinationSelectedListener
	{
		public void onDestinationSelected(String from, String to);
	}

	private Button startItemButton, endItemButton, goButton;
	private ArrayAdapter<String> startAdapter, endAdapter;
	/**
	 * Index of the last chosen item, or -1 when nothing has been chosen or a preselected value was
	 * not found. The end index scrolls the end chooser back to that choice.
	 */
	private int startAdapterPosition = -1, endAdapterPosition = -1;
	private OnDestinationSelectedListener selectedListener;
	private ImageView swapImage;

	public DestinationSelectorLayout(Context context)
	{
		this(context, null);
	}

	public DestinationSelectorLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DestinationSelectorLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		inflate(context, R.layout.destination_selector, this);

		// Empty adapters let the chooser dialogs open before any list has been set.
		startAdapter = new ArrayAdapter<String>(getContext(), R.layout.gray_list_item, new ArrayList<String>());
		endAdapter = new ArrayAdapter<String>(getContext(), R.layout.gray_list_item, new ArrayList<String>());

		startItemButton = (Button) findViewById(R.id.start_item_spinner);
		endItemButton = (Button) findViewById(R.id.end_item_spinner);
		swapImage = (ImageView) findViewById(R.id.swap_button);
		goButton = (Button) findViewById(R.id.go_button);

		// Darkens the swap image while it is pressed and clears the tint on release. Returning
		// false leaves the event unconsumed, so the click listener still performs the swap.
		swapImage.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					swapImage.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
					swapImage.setColorFilter(null);
					break;
				}
				return false;
			}
		});

		goButton.setOnClickListener(this);
		startItemButton.setOnClickListener(this);
		endItemButton.setOnClickListener(this);
		swapImage.setOnClickListener(this);

		setGoEnabled();
	}

	public void setSwapVisible(boolean swapVisible)
	{
		swapImage.setVisibility(swapVisible ? View.VISIBLE : View.GONE);
	}

	public void setEndHint(int id)
	{
		endItemButton.setHint(id);
	}

	public void setStartList(ArrayList<String> destinations)
	{
		// A non-empty list backs a fresh adapter, while null or empty clears the current one, so
		// the adapter field is never null.
		if (destinations != null && !destinations.isEmpty())
			startAdapter = new ArrayAdapter<String>(getContext(), R.layout.gray_list_item, destinations);
		else startAdapter.clear();
		int count = startAdapter.getCount();
		// The button is enabled only when there is a real choice. With one item it is disabled and
		// shows that item, e.g. ["Gate A"] fills in "Gate A". With none it is disabled and keeps
		// its old text.
		startItemButton.setEnabled(count > 1);
		if (count == 1) startItemButton.setText(startAdapter.getItem(0));
		setGoEnabled();
	}

	public void setEndList(ArrayList<String> destinations)
	{
		if (destinations != null && !destinations.isEmpty())
			endAdapter = new ArrayAdapter<String>(getContext(), R.layout.gray_list_item, destinations);
		else endAdapter.clear();
		int count = endAdapter.getCount();
		endItemButton.setEnabled(count > 1);
		if (count == 1) endItemButton.setText(endAdapter.getItem(0));
		setGoEnabled();
	}

	public String getStartPoint()
	{
		return startItemButton.getText().toString();
	}

	public String getEndPoint()
	{
		return endItemButton.getText().toString();
	}

	public int setStartPoint(String point)
	{
		// getPosition yields -1 for a value that is not in the list, and then the text is left
		// unchanged. The index is returned so callers can tell whether the point was accepted.
		startAdapterPosition = startAdapter.getPosition(point);
		if (startAdapterPosition >= 0)
		{
			startItemButton.setText(point);
			setGoEnabled();
		}
		return startAdapterPosition;
	}

	public int setEndPoint(String point)
	{
		endAdapterPosition = endAdapter.getPosition(point);
		if (endAdapterPosition >= 0)
		{
			endItemButton.setText(point);
			setGoEnabled();
		}
		return endAdapterPosition;
	}

	public void setOnDestinationSelectedListener(OnDestinationSelectedListener listener)
	{
		this.selectedListener = listener;
	}

	public String getFrom()
	{
		return startItemButton.getText().toString();
	}

	public String getTo()
	{
		return endItemButton.getText().toString();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.start_item_spinner)
		{
			new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.select_start_item)).setAdapter(startAdapter, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					startItemButton.setText(startAdapter.getItem(which));
					startAdapterPosition = which;
					setGoEnabled();
					dialog.dismiss();
				}
			}).show();

		} else if (id == R.id.end_item_spinner)
		{
			AlertDialog dialogue = new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.select_end_item)).setAdapter(endAdapter, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					endItemButton.setText(endAdapter.getItem(which));
					endAdapterPosition = which;
					setGoEnabled();
					dialog.dismiss();
				}
			}).show();

			// show() returns the created dialog, whose list is then scrolled to the end item
			// chosen last.
			dialogue.getListView().setSelection(endAdapterPosition);
		} else if (id == R.id.go_button)
		{
			if (selectedListener != null) selectedListener.onDestinationSelected(startItemButton.getText().toString(), endItemButton.getText().toString());
		} else if (id == R.id.swap_button)
		{
			CharSequence oldStartButtonText = startItemButton.getText();
			CharSequence oldEndItemButtonText = endItemButton.getText();
			// With no start text, the end text moves to start and end is cleared. Otherwise the
			// two texts trade places.
			if (TextUtils.isEmpty(oldStartButtonText))
			{
				startItemButton.setText(oldEndItemButtonText);
				endItemButton.setText("");
			} else
			{
				startItemButton.setText(oldEndItemButtonText);
				endItemButton.setText(oldStartButtonText);
			}
		}
	}

	/**
	 * Go is enabled only while both buttons show non-empty text.
	 */
	private void setGoEnabled()
	{
		if (TextUtils.isEmpty(startItemButton.getText()) || TextUtils.isEmpty(endItemButton.getText()))
			goButton.setEnabled(false);
		else goButton.setEnabled(true);
	}
}
