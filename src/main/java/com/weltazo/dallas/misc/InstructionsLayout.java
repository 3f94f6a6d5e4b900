/*
 * Fills a panel with the directions step for the floor being viewed: what to do at the end of the
 * active segment, plus the segment and total distances. updateDirectionInstructions shows the
 * panel only when the path has an active segment on the given map, and hides it otherwise. reset
 * clears the texts without changing visibility.
 */
package com.weltazo.dallas.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltazo.dallas.R;
import com.weltazo.wflibrary.directions.IndoorSegment;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.map.WFMapEntity;

public class InstructionsLayout extends FrameLayout
{
	private TextView instructionsText;
	private TextView instructionsSegmentCost;
	private TextView instructionsTotalCost;
	private TextView instructionsDoubleTap;
	private View instructionsWrapper;

	public InstructionsLayout(Context context)
	{
		this(context, null);
	}

	public InstructionsLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public InstructionsLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		inflate(context, R.layout.instructions, this);
		instructionsWrapper = findViewById(R.id.instructions_wrapper);
		instructionsText = (TextView) findViewById(R.id.instructions_text);
		instructionsSegmentCost = (TextView) findViewById(R.id.instructions_distance);
		instructionsTotalCost = (TextView) findViewById(R.id.instructions_distance_total);
		instructionsDoubleTap = (TextView) findViewById(R.id.directions_instructions);
	}

	/**
	 * Toggles the double-tap hint on its own, separately from the instructions panel.
	 */
	public void setShowDoubleTapInstructions(boolean show)
	{
		instructionsDoubleTap.setVisibility(show ? VISIBLE : GONE);
	}

	public void updateDirectionInstructions(WFMapEntity map, Path displayedPath)
	{
		if (displayedPath != null)
		{
			// A null path, or no active segment on this map, falls through to hiding the panel.
			IndoorSegment segment = displayedPath.getActiveSegmentOnMap(map);
			if (segment != null)
			{
				String text = "";
				boolean addUpDown = false;
				// An endpoint type not listed here leaves the instruction empty, yet the panel is
				// still shown with the distances.
				IndoorSegment.DirectionsPointType endpoint = segment.getEndPointType();
				if (endpoint == IndoorSegment.DirectionsPointType.STAIRS)
				{
					text = getContext().getString(R.string.take_the_stairs);
					addUpDown = true;
				} else if (endpoint == IndoorSegment.DirectionsPointType.ESCALATOR)
				{
					text = getContext().getString(R.string.take_the_escalator);
					addUpDown = true;
				} else if (endpoint == IndoorSegment.DirectionsPointType.ELEVATOR)
				{
					text = getContext().getString(R.string.take_the_elevator);
					addUpDown = true;
				} else if (endpoint == IndoorSegment.DirectionsPointType.RAMP)
				{
					text = getContext().getString(R.string.take_the_ramp);
					addUpDown = true;
				} else if (endpoint == IndoorSegment.DirectionsPointType.END_ICON)
				{
					text = getContext().getString(R.string.proceed_to_your_destination);
				} else if (endpoint == IndoorSegment.DirectionsPointType.OUTDOOR_PORTAL)
				{
					text = getContext().getString(R.string.exit_the_building);
				}

				// Level changes add a direction and a target. A next map with a higher floor
				// number gives "up", an equal or lower one gives "down", followed by the next
				// map's name.
				if (addUpDown)
				{
					WFMapEntity nextMap = segment.getNextMap();
					text += " " + (nextMap.getFloorNumber() > map.getFloorNumber() ? getContext().getString(R.string.up) : getContext().getString(R.string.down))
							+ getContext().getString(R.string._to_) + nextMap.getName();
				}

				instructionsText.setText(text);

				// Path costs are in metres; shown in feet
				int floorCost = (int) (segment.getCost() * 3.28);
				int totalCost = (int) (displayedPath.getTotalCost() * 3.28);

				instructionsSegmentCost.setText(getContext().getString(R.string.distance_on_current_floor_) + floorCost + getContext().getString(R.string._feet));
				instructionsTotalCost.setText(getContext().getString(R.string.total_distance_) + totalCost + getContext().getString(R.string._feet));

				instructionsWrapper.setVisibility(VISIBLE);
				return;
			}
		}
		instructionsWrapper.setVisibility(GONE);
	}

	/**
	 * Visibility is left as it is, and the next updateDirectionInstructions call decides it.
	 */
	public void reset()
	{
		instructionsText.setText(null);
		instructionsSegmentCost.setText(null);
		instructionsTotalCost.setText(null);
	}
}
