package com.cyromex.attstadium.android.io.cme;

import android.content.Context;

import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.io.cme.models.GamedayDate;
import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.cme.models.PwContainer;
import com.dorvofen.cme.models.PwContainers;
import com.dorvofen.cme.models.PwStructure;
import com.dorvofen.cme.models.PwStructures;
import com.dorvofen.core.exceptions.PwException;

import java.util.List;

import org.json.JSONObject;

/**
 * Wraps Dorvofen CME lookups. Containers and structures are fetched once per instance and kept in
 * fields, so later calls reuse the first result for the life of the process.
 */
public class AttCMEApi {

    private static final String TAG = AttCMEApi.class.getSimpleName();

    /**
     * Holds the application context, so the singleton never keeps an Activity alive.
     */
    private Context mContext;

    // Set the cms container
    private static final String CMS_CONTAINER = "AT&T Stadium App - Prod";

    private static final String CMS_CONTAINER_STAGE = "AT&T Stadium App - Stage";
    private static final String CMS_CONTAINER_PROD = "AT&T Stadium App - Prod";

    /**
     * Container and structure names are compared with equals, so they must match the CMS names
     * exactly.
     */
    private static final String CMS_STRUCTURE_APP_CONFIG = "Gameday Dates";

    // User generated modules
    private static final String CMS_STRUCTURE_SWEEPSTAKE_ENTRY = "Sweepstakes Entry";
    private static final String CMS_STRUCTURE_SWEEPSTAKE_ENTRIES = "Sweepstakes Entries";
    private static final String CMS_STRUCTURE_PHOTO = "Photo";
    private static final String CMS_STRUCTURE_UPLOADED_PHOTOS = "Uploaded Photos";
    /**
     * The trailing space is part of the name the CMS structure must carry.
     */
    private static final String CMS_STRUCTURE_LOCKER_DOWNLOAD_CONTENT= "Locker Downloaded Content ";
    private static final String CMS_STRUCTURE_LOCKER_DOWNLOAD_IMAGE = "Locker Downloaded Image";


    private static AttCMEApi mInstance;

    private PwContainers mContainers;

    private PwStructures mStructures;

    public AttCMEApi(Context _context){
        mContext = _context.getApplicationContext();
    }

    /**
     * Gets the singleton instance of {@link com.cyromex.attstadium.android.io.cme.AttCMEApi}.
     *
     * @param _context - a valid {@link Context}.
     * @return an instance of {@link com.cyromex.attstadium.android.io.cme.AttCMEApi}.
     */
    public static synchronized AttCMEApi getInstance(Context _context) {
        // Synchronized so that concurrent first calls create a single instance. The context from
        // the first call is kept, and later context arguments are ignored.
        if (mInstance == null) {
            mInstance = new AttCMEApi(_context);
        }

        return mInstance;
    }

    /**
     * Retrieves the {@link com.cyromex.attstadium.android.io.cme.models.AppConfig} for the Cowboys app.
     *
     * @param _callback - a {@link Callback} to be notified when the remote call is done.
     */
    public void getAppConfig(Callback<AppConfig> _callback) {
        // No structure name is given, so the task queries the whole container with structure id
        // -1.
        String theContainerName = CMS_CONTAINER;

        PWCMERequestParameters theParams = new PWCMERequestParameters(theContainerName);
        new PWCMEAsyncTask<AppConfig>(mContext, _callback).execute(theParams);
    }

    /**
     * Retrieves the gameday dates for the Cowboys app.
     *
     * @param _callback - a {@link Callback} to be notified when the remote call is done.
     */
    public void getGamedayDates(Callback<List<GamedayDate>> _callback) {
        String theContainerName = CMS_CONTAINER;
        String theStructureName = CMS_STRUCTURE_APP_CONFIG;

        PWCMERequestParameters theParams = new PWCMERequestParameters(theContainerName, theStructureName);
        new PWCMEAsyncTask<List<GamedayDate>>(mContext, _callback).execute(theParams);
    }

    /**
     * Gets the container identifier of the current users item stream.
     *
     * @return a {@link String} container identifier of the current users item stream.
     */
    public String getCurrentUserItemContainerId() throws PwException {
        String theContainerId = getContainerIdForName(CMS_CONTAINER);
        return theContainerId;
    }

    /**
     * Gets the structure identifier of the current users item stream.
     *
     * @return a {@link String} structure identifier of the current users item stream.
     */
    public String getCurrentUserItemStructureId() throws PwException {
        String theContainerId = getCurrentUserItemContainerId();
        // The name search does not filter by parent. The first structure named Photo anywhere in
        // the tree wins, and the parent lookup only supplies the parent id.
        int theParentId = getStructureIdForName(CMS_STRUCTURE_UPLOADED_PHOTOS, theContainerId, -1);
        int theIntegerId = getStructureIdForName(CMS_STRUCTURE_PHOTO, theContainerId, theParentId);
        return String.valueOf(theIntegerId);
    }

    /**
     * Adds a new photo for the current user.
     *
     * @param _photo - a {@link JSONObject} representation of the photo data.
     */
    public void addPhoto(JSONObject _photo) throws PwException {
        String theContainerId = getContainerIdForName(CMS_CONTAINER);
        int theParentId = getStructureIdForName(CMS_STRUCTURE_UPLOADED_PHOTOS, theContainerId, -1);
        int theIntegerId = getStructureIdForName(CMS_STRUCTURE_PHOTO, theContainerId, theParentId);

        PwCMEModule.addContent(mContext, theContainerId, theIntegerId, _photo);
    }

    /**
     * Updates a photo for the current user.
     *
     * @param _photo - a {@link JSONObject} representation of the photo data.
     * @param theContentID - the identifier of the content to update.
     */
    public void updatePhoto(JSONObject _photo, String theContentID) throws PwException {


        String theContainerId = getContainerIdForName(CMS_CONTAINER);
        int theParentId = getStructureIdForName(CMS_STRUCTURE_UPLOADED_PHOTOS, theContainerId, -1);
        int theIntegerId = getStructureIdForName(CMS_STRUCTURE_PHOTO, theContainerId, theParentId);

        // Unlike addContent, this call takes the structure id first and the parent id as a string.
        PwCMEModule.updateContent(mContext, theIntegerId, theContentID, String.valueOf(theParentId), _photo);
    }


    /**
     * Adds a new downloaded content for the current user for downloaded content.
     *
     * @param _downloadLockerContent - a {@link JSONObject} representation of the downloadlockerContent data.
     */
    public void addDownloadedLockerContent(JSONObject _downloadLockerContent) throws PwException {
        String theContainerId = getContainerIdForName(CMS_CONTAINER);
        int theParentId = getStructureIdForName(CMS_STRUCTURE_LOCKER_DOWNLOAD_CONTENT, theContainerId, -1);
        int theIntegerId = getStructureIdForName(CMS_STRUCTURE_LOCKER_DOWNLOAD_IMAGE, theContainerId, theParentId);
        PwCMEModule.addContent(mContext, theContainerId, theIntegerId, _downloadLockerContent);
    }

    // Retrieves the PW ContainerId for a given required Container Name
    public String getContainerIdForName(String _containerName) throws PwException{
        String theID = null;
        // Fetched once and never refreshed. A PwException here leaves the field null, so the next
        // call fetches again.
        if(mContainers == null){
            mContainers = PwCMEModule.getContainers(mContext);
        }

        // There is no break, so when several containers share a name the last one wins. Returns
        // null when none match.
        for(PwContainer container : mContainers.getContainers()){

            if(_containerName.equals(container.getName())) {
                theID = container.getId();
            }
        }

        return theID;
    }

    // Retrieves the PW PwStructures for a given required Container Id
    public PwStructures getStructuresForContainerId(String _containerId) throws PwException{
        // Cached whatever container id is passed: the first container fetched decides the
        // structures for every later call. Integer.MAX_VALUE asks for all structures at once.
        if(mStructures == null){
            mStructures = PwCMEModule.getStructures(mContext, _containerId, Integer.MAX_VALUE, false);
        }

        return mStructures;
    }

    // Retrieves the Structure Id for a given required Structure Name / Container ID / Parent ID
    public int getStructureIdForName(String _structureName, String _containerId, int _parentId) throws PwException{
        // Returns -1 when no structures came back or the name was not found.
        int theStructureId = -1;
        PwStructures theStructures = getStructuresForContainerId(_containerId);

        if(theStructures != null) {
            theStructureId = getStructureIdForName(_structureName, _containerId, _parentId, theStructures.getStructures());
        }

        return theStructureId;
    }

    // Searches the given structures and their children recursively for the Structure Name
    public int getStructureIdForName(String _structureName, String _containerId, int _parentId, List<PwStructure> _structures) throws PwException{
        int theStructureId = -1;

        // Depth-first search in list order. A structure's own name is checked before its children.
        // Only a non-negative child result stops the loop, because -1 means not found.
        for(PwStructure theStructure : _structures){

            if(_structureName.equals(theStructure.getName())) {
                theStructureId = theStructure.getId();
                break;
            } else {
                List<PwStructure> theChildItems = theStructure.getChildrenStructures();
                if(theChildItems != null && theChildItems.size() > 0){
                    theStructureId = getStructureIdForName(_structureName, _containerId, _parentId, theChildItems);
                    if(theStructureId >= 0){
                        break;
                    }
                }
            }
        }

        return theStructureId;
    }

    public void addSweepStakes(JSONObject _sweepstake) throws PwException {
        AttCMEApi theAPI = AttCMEApi.getInstance(mContext);
        String theContainerId = theAPI.getContainerIdForName(CMS_CONTAINER);
        int theParentId = theAPI.getStructureIdForName(CMS_STRUCTURE_SWEEPSTAKE_ENTRIES, theContainerId, -1);
        int theIntegerId = theAPI.getStructureIdForName(CMS_STRUCTURE_SWEEPSTAKE_ENTRY, theContainerId, theParentId);
        PwCMEModule.addContent(mContext, theContainerId, theIntegerId, _sweepstake);
    }

}
