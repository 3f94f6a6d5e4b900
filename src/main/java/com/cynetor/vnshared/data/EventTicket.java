package com.cynetor.vnshared.data;

import android.annotation.SuppressLint;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnshared.data.events.Events;
import com.cynetor.vnshared.data.parking.ParkingLots;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classes for event ticket data.
 *
 */
public class EventTicket {

	//  - ParkingTypes Interface -

    /**
     * Interface for definition of parking space data
     */
    public interface ParkingType {
        /**
         * Get color of parking lot based on type.
         * @param type type of parking lot
         * @return color of parking lot
         */
		public int     getColor(int type);

        /**
         * Get id of card image of parking lot based on type
         * @param type type of parking lot
         * @return card image id
         */
		public int     getCardImageId(int type);

        /**
         * Get id of heading image of parking lot based on type
         * @param type type of parking lot
         * @return heading image id
         */
		public int     getHeadingImageId(int type);

        /**
         * Get id of list image of parking lot based on type
         * @param type type of parking lot
         * @return list image id
         */
		public int     getListImageId(int type);

        /**
         * Get name of parking lot based on type
         * @param type type of parking lot
         * @return name of parking lot
         */
		public String  getName(int type);

        /**
         * Get parking lot type from string
         * @param value name of parking lot
         * @return type of parking lot
         */
		public int     fromString(String value);
	}

	//  - ParkingTypes -

    private static ParkingType m_ParkingTypes = null;

    /**
     * Initialized parking type
     * @param parkingTypes
     */
	public static void InitParkingTypes(ParkingType parkingTypes) {
		// This is shared by all tickets and read during load(). It must be installed before
		// tickets are parsed, because lot type, name and color are fixed at load time.
		m_ParkingTypes = parkingTypes;
	}

    /**
     * Get parking type based on string name.
     * @param type string name of parking type
     * @return type as integer value
     */
	public static int parkingTypeFromString(String type) {
		// Returns -1 (ParkingLotTypeUnknown) when no parking types have been installed.
		return   m_ParkingTypes != null  ?  m_ParkingTypes.fromString(type)  :  -1;
	}

    /**
     * Parking lot type unknown.
     */
	public static final int ParkingLotTypeUnknown  =  -1;


	//  - EventTicket -


	/**
	 * Constructs an empty EventTicket data.
	 */
    protected EventTicket() {
    }

	/**
	 * Creates a EventTicket data from JSON object.
	 *
	 * @param data JSON object that contains the EventTicket data
	 */
    protected EventTicket(JSONObject data) {
    	load(data);
	}

	/**
	 * Creates a EventTicket data from JSON object.
	 *
	 * @param data JSON object that contains the EventTicket data
	 * @return     EventTicket data
	 */
    public static EventTicket create(JSONObject data) {
    	// Null input yields null rather than an empty ticket.
    	return  data != null  ?  new EventTicket(data)  :  null;
    }

    /**
     * Loads the EventTicket data.
     * @param data JSON object that contains the EventTicket data
     */
	protected void load(JSONObject data) {
		// A missing account id reads as 0.
		m_TicketMasterAccId =  Utils.JSON.optInt      (data, "ticketmaster_account_id", 0);
		m_EventUuid         =  Utils.JSON.optString   (data, "event_uuid", null);
		m_EventName         =  Utils.JSON.optString   (data, "event_name", null);
		m_EventDate         =  Utils.JSON.optString   (data, "event_date", null);
		m_Type              =  Utils.JSON.optString   (data, "type", null);
		// The raw "type" field is tested first, by substring, so a value holding both "GAME" and
		// "PARK" resolves to Game. The event name is only a fallback and must match a type name
		// whole, ignoring case.
		m_TicketType        =  ticketTypeFromEventName(m_Type);
		if (m_TicketType == Type.Unknown)
			m_TicketType = ticketTypeFromString(m_EventName);
		m_ScannedTime       =  Utils.JSON.optIsoDate  (data, "scanned_time", null);
		// Missing or unparsable colors default to opaque white.
		m_Color             =  Utils.JSON.optHexColor (data, "color", 0xFFFFFFFF);
		m_Paid              =  Utils.JSON.optBoolean  (data, "paid", false);
		m_LotUuid           =  Utils.JSON.optString   (data, "lot_uuid", null);
		m_Barcode           =  Utils.JSON.optString   (data, "barcode", null);
		m_BarcodeSuffix     =  Utils.JSON.optString   (data, "suffix", null);
		m_BarcodeType       =  Utils.JSON.optString   (data, "barcode_type", null);
		m_BarcodeSubType    =  Utils.JSON.optString   (data, "barcode_subtype", null);
		m_QrCodeData        =  Utils.JSON.optString   (data, "qr_code_data", null);
		m_QrCodeWarning     =  Utils.JSON.optString   (data, "qr_code_warning", null);
		m_TransferStatus    =  Utils.JSON.optString   (data, "transfer_status", null);
		m_ActiveTransferBatch = Utils.JSON.optString   (data, "active_transfer_batch", null);
		String  section     =  Utils.JSON.optString   (data, "section_name", null);
		m_SectionName       =  section;
		String  row         =  Utils.JSON.optString   (data, "row_name", null);
		int     seat        =  Utils.JSON.optInt      (data, "seat_num", 0);
		// A seat exists only when section, row and a non-zero seat number are all present, so seat
		// number 0 means "no seat".
		m_Seat              =  section != null  &&  row != null  &&  seat != 0   ?   new Seat(section, row, String.valueOf(seat))   :   null  ;
		m_ParkingLotDisplayName = Utils.JSON.optString  (data, "lot_display_name", null);
        // Parking fields are parsed only for Park tickets with a section. Otherwise the lot type
        // keeps its prior value (0 on a new instance) and the lot section stays null.
        if (m_TicketType == Type.Park  &&  section != null) {
        	// A non-empty display name takes precedence over the section name as the source. Both
        	// are split on single spaces.
        	String[]  components = (m_ParkingLotDisplayName != null && m_ParkingLotDisplayName.length() > 0) ? m_ParkingLotDisplayName.split(" ") : section.split(" ");
        	// With two or more words, the first word gives the lot type and the rest, rejoined
        	// with single spaces, give the lot section. For example, "North 12 A" gives type
        	// fromString("North") and section "12 A".
        	if (1 < components.length) {
        		m_ParkingLotType        = parkingTypeFromString(components[0]);
        		m_ParkingLotSection     = components[1];
        		for (int i = 2; i < components.length; i++)
        			if (m_ParkingLotDisplayName != null && m_ParkingLotDisplayName.length() > 0 )
        				m_ParkingLotSection += " " + components[i];
        			else
        				m_ParkingLotSection = m_ParkingLotSection + " " + components[i];
        	}
        	else {
        		// A single word is looked up whole from the section name, even when the display
        		// name was the split source.
        		m_ParkingLotType        = parkingTypeFromString(section);
        		// The word is kept as the section only when it did not resolve to a known lot
        		// type.
        		m_ParkingLotSection     = m_ParkingLotType == ParkingLotTypeUnknown ? section : null;
        	}
        }
        // Name and color are derived here for every ticket, using whatever lot type was set above.
        // Without InitParkingTypes they fall back to "" and opaque white.
        m_ParkingLotName    = m_ParkingTypes != null    ?   m_ParkingTypes.getName(m_ParkingLotType)     :  "";
        m_ParkingLotColor   = m_ParkingTypes != null    ?   m_ParkingTypes.getColor(m_ParkingLotType)     :  0xFFFFFFFF;
        m_Electronic        =  Utils.JSON.optBoolean  (data, "electronic", false);
        m_Pending           =  Utils.JSON.optBoolean  (data, "pending", false);
        m_ValidationTime    =  Utils.JSON.optIsoDate  (data, "validated_at", null);
        m_DisabledTime      =  Utils.JSON.optIsoDate  (data, "disabled_at", null);
        m_Transferrable     =  Utils.JSON.optBoolean  (data, "transferable", false);
        sectionUuid         =  Utils.JSON.optString   (data, "section_uuid", null);
        sectionName         =  Utils.JSON.optString   (data, "section_display_name", null);
        hasParkingSpace     =  Utils.JSON.optBoolean  (data, "assigned_parking", false);
        parkingSpaceName    =  Utils.JSON.optString   (data, "parking_space_display_name", null);
        parkingSpaceNum     =  Utils.JSON.optString   (data, "parking_space_number", null);
	}

    /**
     * Get a certain ticket type from string
     * @param type ticket type as string
     * @return integer value of ticket type
     */
    protected static int ticketTypeFromString(String type) {
		if (type != null) {
			if (type.compareToIgnoreCase(Type.convertTypeToString(Type.Game)) == 0)
				return Type.Game;
			if (type.compareToIgnoreCase(Type.convertTypeToString(Type.Park)) == 0)
				return Type.Park;
		}
		return Type.Unknown;
	}

    /**
     * Get a certain ticket type from event name
     * @param eventName name of event
     * @return integer value of ticket type
     */
    @SuppressLint("DefaultLocale")
	protected static int ticketTypeFromEventName(String eventName) {
		if (eventName != null) {
			if (eventName.toUpperCase().contains("GAME"))
				return Type.Game;
			if (eventName.toUpperCase().contains("PARK"))
				return Type.Park;
		}
		return Type.Unknown;
	}

    // -- ACCESSOR METHODS --

    /**
     * Get ticket master account ID.
     * @return ticket master account ID
     */
    public int      getTicketMasterAccId() { return m_TicketMasterAccId; }

    /**
     * Get event key.
     * @return event key
     */
    public String   getEventUuid() { return m_EventUuid; }

    /**
     * Get event name.
     * @return event name as string
     */
    public String   getEventName() { return m_EventName; }

    /**
     * Get event date.
     * @return event date
     */
    public String   getEventDate() { return m_EventDate; }

    /**
     * Get ticket type.
     * @return ticket type
     */
    public int      getType() { return m_TicketType; }

    /**
     * Get scanned time of ticket.
     * @return scanned time of ticket
     */
    public Date     getScannedTime() { return m_ScannedTime; }

    /**
     * Get color value that will be displayed in ticket.
     * @return color value
     */
    public int      getColor() { return m_Color; }

    /**
     * Get paid status of ticket
     * @return boolean value that represents paid status of ticket
     */
    public boolean  getPaid() { return m_Paid; }

    /**
     * Get user ticket status.
     * @return user ticket status
     */
    public boolean  getUser() { return m_ScannedTime != null; }

    /**
     * Get lot's unique identifier of parking ticket
     * @return lot's unique identifier of parking ticket
     */
    public String   getLotUuid() { return m_LotUuid; }

    /**
     * Get barcode data
     * @return barcode data
     */
    public String   getBarcode() { return m_Barcode; }

    /**
     * Get barcode type
     * @return barcode type
     */
    public String   getBarcodeType() { return m_BarcodeType; }

    /**
     * Get barcode sub type
     * @return barcode sub type
     */
    public String   getBarcodeSubType() { return m_BarcodeSubType; }

    /**
     * Get barcode suffix
     * @return barcode suffix
     */
    public String   getBarcodeSuffix() { return m_BarcodeSuffix; }

    /**
     * Gets barcode data that will be displayed in ticket
     * @return barcode data
     */
    public String   getDisplayBarcode() { return m_Barcode != null && m_BarcodeSuffix != null  ?  m_Barcode + m_BarcodeSuffix  :  m_Barcode; }

    /**
     * Gets QR code data
     * @return QR code data as string
     */
    public String   getQRCodeData() { return m_QrCodeData; }

    /**
     * Gets QR code warning
     * @return QR code warning as string
     */
    public String   getQRCodeWarning() { return m_QrCodeWarning; }

    /**
     * Gets transfer status of ticket.
     * @return transfer status of ticket
     */
    public String   getTransferStatus() { return m_TransferStatus; }

    /**
     * Gets current transfer batch that contains this ticket.
     * @return current transfer batch as string
     */
    public String   getActiveTransferBatch() { return m_ActiveTransferBatch; }

    /**
     * Gets seat information
     * @return seat information
     */
    public Seat     getSeat() { return m_Seat; }

    /**
     * Gets parking lot type only if ticket type is park
     * @return parking lot type
     */
    public int      getParkingLotType() { return m_ParkingLotType; }

    /**
     * Gets parking lot name
     * @return parking lot name
     */
    public String   getParkingLotName() { return m_ParkingLotName; }

    /**
     * Gets parking lot color
     * @return parking lot color
     */
    public int      getParkingLotColor() { return m_ParkingLotColor; }

    /**
     * Get parking lot section only if ticket type is park
     * @return parking lot section
     */
    public String   getParkingLotSection() { return m_ParkingLotSection; }

    /**
     * Gets parking lot display name.
     * @return parking lot display name
     */
    public String   getParkingLotDisplayName() { return m_ParkingLotDisplayName; }

    /**
     * Gets whether this ticket is an electronic ticket.
     * @return boolean value of ticket if it's electronic
     */
    public boolean  isElectronic() { return m_Electronic; }

    /**
     * Gets whether this ticket is a pending ticket.
     * @return boolean value of ticket if it's pending
     */
    public boolean  isPending() { return m_Pending; }

    /**
     * Gets whether this ticket is a transferrable ticket.
     * @return boolean value of ticket if it's transferrable
     */
    public boolean  isTransferrable() { return m_Transferrable; }

    /**
     * Gets section UUID information
     * @return section UUID information
     */
    public String getSectionUuid() { return sectionUuid; }

    /**
     * Gets section name information
     * @return section name information
     */
    public String getSectionName() { return sectionName; }

    /**
     * Gets parking space name information
     * @return parking space name information
     */
    public String getParkingSpaceName() { return parkingSpaceName; }

    /**
     * Gets parking space number information
     * @return parking space number information
     */
    public String getParkingSpaceNum() { return parkingSpaceNum; }

    /**
     * Ticket state of ticket.
     *
     */
    public enum TicketState { UNKNOWN, VALID, DISABLED, PENDING, INVALID }

    /**
     * Get ticket state.
     * @return ticket state
     */
    public TicketState  getTicketState() {
		// Timestamps outrank the pending flag. Disabled with validation gives DISABLED, disabled
		// without validation gives INVALID, validated gives VALID, and otherwise pending gives
		// PENDING, else UNKNOWN.
		return   m_DisabledTime != null  ?   (m_ValidationTime != null  ?  TicketState.DISABLED  :  TicketState.INVALID)   :   (m_ValidationTime != null  ?  TicketState.VALID  :  (m_Pending  ?  TicketState.PENDING  :  TicketState.UNKNOWN));
	}

    // -- UTILITY METHODS --

    /**
     * Set transfer status and active transfer batch of ticket.
     * @param transferStatus transfer status
     * @param transferBatch active transfer batch
     */
    public void setTransferStatus(String transferStatus, String transferBatch) {
		// Status and batch are replaced together, so a null batch clears any previous one.
		m_TransferStatus = transferStatus;
		m_ActiveTransferBatch = transferBatch;
	}

    /**
     * Whether is this ticket is being transferred.
     * @return boolean value of status
     */
    public boolean  isTransfering() { return m_TransferStatus != null   &&   m_TransferStatus.compareToIgnoreCase("I") == 0; }

    /**
     * Whether this ticket is used.
     * @return boolean value of used status
     */
    public boolean  isUsed() { return m_ScannedTime != null; }

    /**
     * Whether can transfer this ticket.
     * @return boolean value if can transfer this ticket
     */
    public boolean  canTransfer() { return m_Paid  &&  !isUsed()  &&  isTransferrable()  &&  !isTransfering()  &&  m_Barcode != null  ?  true  :  false; }

    /**
     * Get whether this ticket belongs to a certain kind of event.
     * @param gameEvent the game event to be checked
     * @param recursive whether child events of the game event also match
     * @return boolean value if this ticket belongs to a certain kind of event
     */
    public boolean  belongsTo(Events.GameEvent gameEvent, boolean recursive) {
		boolean  belongsToEvent = false;
		if (gameEvent != null) {
			if (m_EventUuid != null) {
				if (gameEvent.getEventUUID().compareToIgnoreCase(m_EventUuid) == 0)
					return true;
				// With recursive set, the child-event answer is final. The event name is then
				// never consulted, even when that answer is false.
				if (recursive)
					return Events.getInstance().isChildEventUuid(m_EventUuid, gameEvent.getEventUUID());
			}
			// Reached when there is no UUID, or when the UUID did not match and recursive is
			// false.
			if (m_EventName != null) {
	  			String  eventType = null;
				// The name is compared with the game id for Game tickets and the park id for Park
				// tickets. Unknown tickets never match by name.
				switch (m_TicketType) {
					case Type.Game: eventType = (gameEvent != null    ?  gameEvent.getGameId()  :  null);  break;
					case Type.Park: eventType = (gameEvent != null    ?  gameEvent.getParkId()  :  null);  break;
				}
	  			belongsToEvent = eventType != null    &&    m_EventName.compareToIgnoreCase(eventType) == 0;
			}
		}
		return  belongsToEvent;
	}

    /**
     * Get a certain kind of game event.
     * @param recursive whether child events also match
     * @return corresponding game event
     */
    public Events.GameEvent  getGameEvent(boolean recursive) {
        // The first matching event in list order wins.
        Events.List  events = Events.getInstance().getList();
		if (events != null) {
			for (Events.GameEvent  event  :  events)
				if (belongsTo(event, recursive))
					return event;
		}
		return  null;
	}

    /**
     * Get parking lot that this ticket belongs to.
     * If failed, will return unknown lot.
     * @return corresponding parking lot
     */
    public ParkingLots.ParkingLot  getParkingLot() {

        ParkingLots.ParkingLot  lot = null;

        // Lookup order is lot UUID, then lot display name, then the shared unknown lot.
        if (lot == null)
            lot = ParkingLots.getInstance().getParkingLotByUuid(m_LotUuid);

        if (lot == null)
            lot = ParkingLots.getInstance().getParkingLotByName(m_ParkingLotDisplayName);

        if (lot == null)
            lot = ParkingLots.getInstance().getUnknownParkingLot();

        return  lot;
    }

    /**
     * Get parking space that this ticket belongs to.
     * @return parking space that this ticket belongs to or null if the ticket has no assigned parking space
     */
    public String getParkingSpace() {
        // Nothing is returned unless a space is assigned, even if name or number fields are filled
        // in.
        if(hasParkingSpace) {
            // Empty strings count as absent. The display name is preferred over the number.
            if (parkingSpaceName != null && !parkingSpaceName.equals("")) {
                return parkingSpaceName;
            } else if (parkingSpaceNum != null && !parkingSpaceNum.equals("")) {
                // A number alone is formatted, e.g. "42" becomes "Parking Space 42".
                return String.format("Parking Space %s", parkingSpaceNum);
            }
        }
        return null;
    }


	/**
	 * Compare the ticket seat location.
	 *
	 * @param ticket the EventTicket to compare to.
	 * @return the int comparison value.
	 */
    public int  compareBySeatLoction(EventTicket ticket) {
		// Returns 0 when either ticket lacks a seat, so seatless tickets compare equal to any
		// other ticket.
		return   m_Seat != null  &&  ticket.m_Seat != null  ?  m_Seat.compare(ticket.m_Seat)  :  0;
	}


    // -- JSON PARSING METHOD --

    /**
     * Converts EventTicket data to a JSON string that represents that data.
     * @return JSON string
     */
    public String toJSONString() {
    	JSONObject obj = new JSONObject();
    	// Each key is written in its own try, so one failing put does not drop the remaining keys.
    	// Null fields are written as JSONObject.NULL, so the key is still present. Times are written
    	// in the ISO form that load() reads.
    	try { obj.put("scanned_time", m_ScannedTime != null?Utils.DateTime.getFormatedDate(m_ScannedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", "GMT") : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("active_transfer_batch", m_ActiveTransferBatch != null?m_ActiveTransferBatch : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("transfer_status", m_TransferStatus != null?m_TransferStatus : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("seat_num", m_Seat != null?m_Seat.getSeat() : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("row_name", m_Seat != null?m_Seat.getRow() : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("barcode", m_Barcode != null?m_Barcode : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("type", m_Type != null?m_Type : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("suffix", m_BarcodeSuffix != null?m_BarcodeSuffix : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("qr_code_data", m_QrCodeData != null?m_QrCodeData : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("qr_code_warning", m_QrCodeWarning != null?m_QrCodeWarning : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("lot_display_name", m_ParkingLotDisplayName != null?m_ParkingLotDisplayName : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("section_name", m_Seat != null?m_Seat.getSection() : (m_SectionName != null?m_SectionName : JSONObject.NULL)); } catch (Exception ex) {}
    	try { obj.put("paid", m_Paid); } catch (Exception ex) {}
    	try { obj.put("event_uuid", m_EventUuid != null?m_EventUuid : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("ticketmaster_account_id", m_TicketMasterAccId); } catch (Exception ex) {}
    	try { obj.put("event_date", m_EventDate != null?m_EventDate : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("lot_uuid", JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("event_name", m_EventName != null?m_EventName : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("color", m_Color); } catch (Exception ex) {}
    	try { obj.put("lot_uuid", m_LotUuid != null?m_LotUuid : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("electronic", m_Electronic); } catch (Exception ex) {}
    	try { obj.put("pending", m_Pending); } catch (Exception ex) {}
    	try { obj.put("validated_at", m_ValidationTime != null?Utils.DateTime.getFormatedDate(m_ValidationTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", "GMT") : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("disabled_at", m_DisabledTime != null?Utils.DateTime.getFormatedDate(m_DisabledTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", "GMT") : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("transferable", m_Transferrable); } catch (Exception ex) {}
    	try { obj.put("section_uuid", sectionUuid != null?sectionUuid : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("section_display_name", sectionName != null?sectionName : JSONObject.NULL); } catch (Exception ex) {}
    	try { obj.put("parking_space_display_name", parkingSpaceName != null ? parkingSpaceName : JSONObject.NULL); } catch (Exception ex) {}
        try { obj.put("parking_space_number", parkingSpaceNum != null ? parkingSpaceNum : JSONObject.NULL); } catch (Exception ex) {}
        try { obj.put("assigned_parking", hasParkingSpace); } catch (Exception ex) {}
        try { obj.put("barcode_type", m_BarcodeType != null ? m_BarcodeType : JSONObject.NULL); } catch (Exception ex) {}
        try { obj.put("barcode_subtype", m_BarcodeSubType != null ? m_BarcodeSubType : JSONObject.NULL); } catch (Exception ex) {}
        // Key names follow those read in load().
        return obj.toString();
    }


    // -- LIST CLASS --

    /**
     * Class of list of event ticket
     */
    public static class List extends ArrayList<EventTicket> {

		/**
		 * List Serial Version UID
		 */
		private static final long serialVersionUID = 1L;

		/**
	     * Constructs an empty ticket list.
	     */
	    public List()  {
	    	super();
	    }

		/**
		 * Constructs a ticket list from JSON data.
		 * Populate the list with EventTicket that have a ticket state of VALID, DISABLED, PENDING or UNKNOWN.
		 * @param data JSON data
		 */
	    public List(JSONArray data) {
	    	super();
	    	// Delegates to load(), so the same INVALID filtering applies to constructed lists.
	    	load(data);
		}

	    /**
	     * Construct a list of ticket from JSON array
	     * @param data JSON data
	     * @return list of tickets
	     */
	    public static List fromJSON(JSONArray data) {
	    	// Null input yields null rather than an empty list.
	    	return  data != null  ?  new List(data)  :  null;
	    }

	    /**
	     * Loads ticket list from JSON array. All data will be appended to existing data.
	     * @param data JSON array
	     */
	    public void load(JSONArray data) {
			// New tickets are appended, and existing entries are kept.
			if (data != null)
				if (data != null)
					for (int index = 0; index < data.length(); index++) {
						EventTicket  ticket = new EventTicket(data.optJSONObject(index));
						// INVALID tickets (disabled but never validated) are dropped while
						// loading. Every other state is kept.
						if (ticket.getTicketState() != TicketState.INVALID)
							add(ticket);
					}
		}
	}

	// -- KEY VARIABLES --
    protected int     m_TicketMasterAccId;
    protected String  m_EventUuid;
    protected String  m_EventName;
    protected String  m_EventDate;
    /**
     * The raw type string is kept only to derive m_TicketType and to be written back out in
     * toJSONString.
     */
    private   String  m_Type;
    protected int     m_TicketType;
    protected Date    m_ScannedTime;
    protected int     m_Color;
    protected boolean m_Paid;

    protected String  m_LotUuid;
    protected String  m_Barcode;
    protected String  m_BarcodeType;
    protected String  m_BarcodeSubType;
    protected String  m_BarcodeSuffix;
    protected String  m_QrCodeData;
    protected String  m_QrCodeWarning;
    protected String  m_TransferStatus;
    protected String  m_ActiveTransferBatch;

    protected Seat    m_Seat;
    private   String  m_SectionName;

    /**
     * Holds -1 (ParkingLotTypeUnknown) when the lot word is not recognised or no parking types are
     * installed.
     */
    protected int     m_ParkingLotType;
    protected String  m_ParkingLotName;
    protected int     m_ParkingLotColor;
    protected String  m_ParkingLotSection;
    /**
     * Used both as the parking parse source and as the name key for parking lot lookup.
     */
    private   String  m_ParkingLotDisplayName;

    protected boolean m_Electronic;
    protected boolean m_Pending;
    /**
     * Together with m_DisabledTime and m_Pending, this decides getTicketState.
     */
    protected Date    m_ValidationTime;
    protected Date    m_DisabledTime;

	protected boolean m_Transferrable;

	protected String sectionUuid;
	protected String sectionName;
	protected boolean hasParkingSpace;
	protected String parkingSpaceName;
	protected String parkingSpaceNum;
}
