/*
 * Shows a building's floors as a vertical stack of buttons, one per map, which collapses to a
 * single button showing the current floor. setFloors rebuilds the stack, naming each floor from an
 * abbreviation table or by its number, and sizes the collapsed button to the largest floor button.
 * Tapping the collapsed button expands the stack. Tapping a floor collapses it and passes a floor
 * number to the listener. switchFloor moves the highlight without rebuilding.
 */
package com.weltazo.dallas.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltazo.dallas.R;
import com.weltazo.wflibrary.map.WFMapEntity;

import java.util.ArrayList;
import java.util.List;

public class FloorSwitcherView extends FrameLayout
{
	public interface OnFloorSelectedListener
	{
		void onFloorSelected(int floorNumber);
	}

	/**
	 * The index is the floor number. The empty entry at 0 makes floor 0 fall back to its number,
	 * "0".
	 */
	private static String[] floorNumberToName = new String[] { "", "EL", "HF", "HFM", "MC", "MZ", "SV", "RH", "ST", "UC", "UC2" };

	private TextView currentFloorButton;
	private LinearLayout floorWrapper;
	private OnFloorSelectedListener selectedListener;
	/**
	 * Buttons in the order of the maps list, which is the order switchFloor counts in.
	 */
	private List<TextView> floorButtons = new ArrayList<TextView>();

	public FloorSwitcherView(Context context)
	{
		this(context, null);
	}

	public FloorSwitcherView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FloorSwitcherView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		inflate(context, R.layout.floor_switcher, this);

		floorWrapper = (LinearLayout) findViewById(R.id.floor_wrapper);

		currentFloorButton = (TextView) findViewById(R.id.current_floor_button);
		currentFloorButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setExpanded(true);
			}
		});
	}

	public void setOnFloorSelectedListener(OnFloorSelectedListener listner)
	{
		this.selectedListener = listner;
	}

	public void setExpanded(boolean expanded)
	{
		if (expanded)
		{
			currentFloorButton.setVisibility(View.GONE);
			floorWrapper.setVisibility(View.VISIBLE);
		} else
		{
			currentFloorButton.setVisibility(View.VISIBLE);
			floorWrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * currentFloor is matched against the 1-based position in floorButtons, not a map's floor
	 * number. With three buttons, 2 selects the second map given to setFloors. A value that
	 * matches no position clears every highlight and leaves the scroll unchanged.
	 */
	public void switchFloor(int currentFloor)
	{
		TextView lCurrentFloorButton = null;
		for (int i = 1; i <= floorButtons.size(); i++)
		{
			TextView button = floorButtons.get(i - 1);
			if (i == 1)
				button.setBackgroundResource(R.drawable.select_floor_dark_rounded_bottom);
			else if (i == floorButtons.size())
				button.setBackgroundResource(R.drawable.select_floor_dark_rounded_top);
			else button.setBackgroundResource(R.drawable.select_floor_dark);
			if (currentFloor == i)
			{
				lCurrentFloorButton = button;
				button.setSelected(true);
				currentFloorButton.setText(button.getText());
			} else button.setSelected(false);
		}
		if (lCurrentFloorButton != null)
		{
			ScrollView scrollView = (ScrollView) findViewById(R.id.floor_scroller);
			// Centres the selected button. With top 200, bottom 260 and height 100, it
			// scrolls to 180.
			scrollView.scrollTo(
					0,
					(lCurrentFloorButton.getTop() + lCurrentFloorButton.getBottom() - scrollView.getHeight()) / 2);
		}
	}

	public void setFloors(List<WFMapEntity> maps, WFMapEntity currentMap)
	{
		floorWrapper.removeAllViews();
		floorButtons.clear();
		int floorCounter = 0;
		int width = 0;
		int height = 0;

		LayoutInflater inflate = LayoutInflater.from(getContext());

		for (int i = 0; i < maps.size(); i++)
		{
			final WFMapEntity map = maps.get(i);
			floorCounter++;

			final TextView floorButton = (TextView) inflate.inflate(R.layout.floor_button, null);

			final int floorNumber = map.getFloorNumber();
			String floorName = "";

			// Floor numbers past the end of the table get no name, e.g. 12 shows as "12".
			if (floorNumber < floorNumberToName.length) floorName = floorNumberToName[floorNumber];

			floorName = floorName.equals("") ? Integer.toString(floorNumber) : floorName;

			if (i == 0)
				floorButton.setBackgroundResource(R.drawable.select_floor_dark_rounded_bottom);
			else if (i == maps.size() - 1)
				floorButton.setBackgroundResource(R.drawable.select_floor_dark_rounded_top);
			else floorButton.setBackgroundResource(R.drawable.select_floor_dark);

			if (map.equals(currentMap))
			{
				floorButton.setSelected(true);
				currentFloorButton.setText(floorName);
			} else floorButton.setSelected(false);

			floorButton.setText(floorName);

			floorButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Maps the shown name back to its table index. A name that is not in the
					// table, such as "12", keeps the captured floor number.
					String mapNumber = floorButton.getText().toString();
					int toSwitchTo = floorNumber;
					for (int i = 0; i < floorNumberToName.length; i++)
						if (mapNumber.equals(floorNumberToName[i]))
						{
							toSwitchTo = i;
							break;
						}

					currentFloorButton.setText(mapNumber);
					currentFloorButton.setVisibility(View.VISIBLE);
					floorWrapper.setVisibility(View.GONE);
					if (selectedListener != null) selectedListener.onFloorSelected(toSwitchTo);
				}
			});
			// Inserting at 0 stacks each later map above the earlier ones. That is why the first
			// map gets the bottom-rounded background and the last the top-rounded one.
			floorWrapper.addView(floorButton, 0);
			floorButtons.add(floorButton);

			// Measure specs of 0 are unspecified, so each button reports its natural size. The
			// largest width and height go to the collapsed button.
			floorButton.measure(0, 0);
			if (floorButton.getMeasuredWidth() > width) width = floorButton.getMeasuredWidth();
			if (floorButton.getMeasuredHeight() > height) height = floorButton.getMeasuredHeight();
		}

		if (width > 0) currentFloorButton.setWidth(width);
		if (height > 0) currentFloorButton.setHeight(height);

		currentFloorButton.setVisibility(View.VISIBLE);

		// With one floor or none there is nothing to pick, so only the collapsed button stays.
		// Otherwise the whole view is shown.
		if (floorCounter <= 1)
		{
			floorWrapper.setVisibility(GONE);
		} else
		{
			setVisibility(VISIBLE);
		}
	}
}
