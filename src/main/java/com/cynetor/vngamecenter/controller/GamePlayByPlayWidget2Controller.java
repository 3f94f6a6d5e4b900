/*
 * Serves the drive-list and drive-selection queries for a play-by-play widget and passes other
 * query names to the superclass. queryGameDrives publishes a progress state, loads all drives
 * asynchronously through GameCenterLogic, and builds nested JSON in which drives are grouped into
 * sections by end quarter. Each drive row carries its own nested plays list in the same
 * content/section/list shape. querySelectDrive toggles selection by comparing the requested guid
 * with currentDriveUuid, which queryGameDrives resets; requesting the same guid twice clears the
 * selection.
 */
package com.cynetor.vngamecenter.controller;

import android.content.Context;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.controls.widgets2.LinearListWidget2;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.GameCenterCallback;
import com.cynetor.vngamecenter.logic.GameCenterLogic;
import com.cynetor.vngamecenter.ui.gamecenter.GameCenterVideoPanel;
import com.cynetor.vnshared.data.events.Events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayByPlayWidget2Controller extends Widget2Controller
{
    // Properties
    private Game.Drive currentDrive = null;
    private Widget2 currentDriveWidget = null;
    /**
     * Guid of the drive chosen through the last select_drive query, or null when nothing is
     * selected.
     */
    private String currentDriveUuid = null;

    // Constructor
    public GamePlayByPlayWidget2Controller(Context context, Widget2Model model) {
        super(context, model);
    }

    @Override
    public void doQuery(DataSource.Query query) {
        if (query == null)
            return;

        String queryName = query.getName();
        final String queryKey = query.getKey();
        JSONObject queryParams = query.getParams();


        if (queryName.equals("game_center.drives")) {
            queryGameDrives(queryKey);
        } else {
            if (queryName.equals("game_center.select_drive")) {
                querySelectDrive(queryKey, queryParams);
            } else {
                super.doQuery(query);
            }
        }
    }



    private void queryGameDrives(final String queryKey) {
        // Reset so the first select_drive after a reload always counts as a new selection.
        currentDriveUuid = null;

        // Progress is shown before the asynchronous load starts and is replaced when the callback
        // publishes.
        applyPanelMetaData(LinearListWidget2.constructProgressValues(queryKey));

        // load data
        Game.getInstance();
        // Requests the URL built for "all", and the callback receives every drive in one result.
        String MyURL = Game.makeUrl("all");
        GameCenterLogic.getInstance().loadDrives(MyURL, new GameCenterCallback<Game.Drives>() {
            @Override
            public void onResult(Game.Drives drives) {
                Map<String, Object> queryValues = new HashMap<>();
                JSONObject contentData = new JSONObject();

                Map<String, Object> headerValues = new HashMap<>();
                try {
                    // The same empty map serves as both header and footer.
                    contentData.put("header", headerValues);
                    contentData.put("footer", headerValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                JSONArray section = new JSONArray();
                // Null or empty drives leave the section array empty, and the structure is still
                // published.
                if ((null != drives) && !drives.isEmpty())
                {
                    constructDrivesMetaData(drives, section);
                }


                JSONObject gameDrivesItem = new JSONObject();

                try {
                    // Items and Headers
                    contentData.put("section", section);

                    JSONObject gameDrivesContainer = new JSONObject();
                    gameDrivesContainer.put("content", contentData);

                    Map<String, Object> gameDrivesContainerContents = new HashMap<>();
                    gameDrivesContainerContents.put("game_drives", gameDrivesContainer);
                    // The result nests as content, then game_drives, then content holding header,
                    // footer and section, all under the query key.
                    gameDrivesItem.put("content", gameDrivesContainerContents);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                queryValues.put(queryKey, gameDrivesItem);
                applyPanelMetaData(queryValues);
            }
        });


    }


    private void querySelectDrive(final String queryKey, JSONObject params) {
        Map<String, Object> queryValues = new HashMap<>();

        // The guid is read only when the params contain it; otherwise it stays null and the
        // selection is cleared.
        String queryDriveUuid = (params != null && params.has("guid")) ? params.optString("guid") : null;
        // A new guid publishes the params and is remembered, while a repeated or missing guid
        // publishes an empty guid and forgets the selection. Selecting A, then A again, then B
        // gives A shown, cleared, then B shown.
        if (queryDriveUuid != null && !queryDriveUuid.equals(currentDriveUuid))
        {
            // Replaces the empty map with the params flattened under the query key by
            // convertToMap.
            queryValues = Utils.JSON.convertToMap(queryKey, params);
            currentDriveUuid = queryDriveUuid;
        }
        else
        {
            queryValues.put(queryKey+".guid", "");
            currentDriveUuid = null;
        }

        applyPanelMetaData(queryValues);
    }

    private void onPlayClicked(Game.Play play){
        if (play == null) {
            CyneTorLog.e(this, "missing Play object");
        } else {
            panel.getStack().showPopupPanel(new GameCenterVideoPanel(context, play));
        }
    }

    /**
     * Picks the home or visiting team from the Game singleton according to the drive's
     * home-possession flag, and returns null for a null drive.
     */
    private Events.Team getTeam(Game.Drive drive) {
        if (drive == null)
            return null;
        return drive.getHomePosession() ? Game.getInstance().getHomeTeam() :
                Game.getInstance().getVisitingTeam();
    }

    /**
     * Drives are used in the order given. A new section starts whenever a drive's end quarter
     * differs from the previous drive's, so quarters 1, 1, 2, 1 yield three sections. Rows are
     * appended to the list most recently stored in a section.
     */
    private void constructDrivesMetaData(Game.Drives drives, JSONArray section) {
        List<Map<String, Object>> listContainerValues = null;

        // The value -1 ensures the first drive always opens a section.
        int lastQuarter = -1;
        for( Game.Drive drive: drives ) {

            if (lastQuarter != drive.getEndQuarter())
            {
                //// Create Section Header
                JSONObject headerL = new JSONObject();
                JSONObject sectionL = new JSONObject();
                lastQuarter = drive.getEndQuarter();

                listContainerValues = new ArrayList<>();
                try {
                        headerL.put("quarter_name", drive.getEndQuarterDisplayString());
                        sectionL.put("list", listContainerValues);
                        sectionL.put("params", headerL);
                        section.put(sectionL);
                    }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }


            Events.Team team = getTeam(drive);
            boolean isTeamFount = (team != null);

            // A row is marked selected only when currentDrive is set and its guid equals this
            // drive's guid.
            boolean isDriveSelected = ((currentDrive != null) && ((drive.getGuid().equals(currentDrive.getGuid()))));
            Map<String, Object> listItemValues = new HashMap<>();
            listItemValues.put("drive", drive );
            listItemValues.put("drive.guid", drive.getGuid() );
            listItemValues.put("drive.title", drive.getTitle());
            // Without a team, the logo is null and the color is "".
            listItemValues.put("drive.team.logo", (isTeamFount) ? team.getLogoIconUrl() : null);
            listItemValues.put("drive.time", drive.getTimeOfPosession());
            listItemValues.put("drive.selected", String.valueOf(isDriveSelected));
            listItemValues.put("drive.team.color", (isTeamFount) ? (com.cynetor.vncoreui.utils.Utils.Colors.optStringHexColor(team.getColor(), "")) : "");
            // For example, abbreviation "XYZ", 8 plays and 45 yards give "XYZ: 8 Plays | 45
            // Yards"; without a team the text starts with ": ".
            listItemValues.put("drive.sub_title", String.format("%s: %d Plays | %d Yards",
                    (isTeamFount) ? team.getAbbreviation() : "",
                    drive.getPlayCount(),
                    drive.getYards()) );

            // Child components
            JSONObject component = new JSONObject();
            // Each drive row embeds its plays as a nested component built by
            // constructPlaysMetaData.
            constructPlaysMetaData( drive, component );
            listItemValues.put("drive.plays_list",  component);
            listContainerValues.add(listItemValues);
        }
    }


    /**
     * Fills components with content, then a one-element section array holding the play rows and
     * empty params, with one row per play in drive order.
     */
    private void constructPlaysMetaData(Game.Drive drive, JSONObject components) {

        JSONArray section = new JSONArray();


        JSONObject sectionL = new JSONObject();
        JSONObject contentData = new JSONObject();
        JSONObject gameDrivesItem = new JSONObject();


        List<Map<String, Object>> listContainerValues = new ArrayList<>();
        for( Game.Play play : drive.getPlays() ) {
            Map<String, Object> listItemValues = new HashMap<>();
            listItemValues.put("play.title", play.getTitle());
            listItemValues.put("play.down", play.getDown());
            listItemValues.put("play.yardline", play.getYardline());
            listItemValues.put("play.raw_description", play.getRawDescription());
            // The Play object itself is kept in the row next to its string fields.
            listItemValues.put("play.item", play);
            listItemValues.put("play.guid", play.getGuid());
            listContainerValues.add(listItemValues);
        }

        try {
            sectionL.put("list", listContainerValues);
            sectionL.put("params", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        section.put(sectionL);

        try {
            // Items and Headers
            contentData.put("section", section);
            components.put("content", contentData);

            Map<String, Object> gameDrivesContainerContents = new HashMap<>();
            gameDrivesItem.put("content", gameDrivesContainerContents);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

}
