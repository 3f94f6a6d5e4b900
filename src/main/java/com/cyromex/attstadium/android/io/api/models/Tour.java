/*
 * Models a tour entry parsed from XML with the Simple XML framework: text fields, a nested
 * per-weekday availability block and a list of prices. Most elements are optional, so absent ones
 * leave their fields null, and the getters return them as they are. isTourAvailable checks a
 * Calendar's weekday against the DaysOfWeek flags. getImageURLWithDimensions builds a sized image
 * URL from the stored image path.
 */
package com.cyromex.attstadium.android.io.api.models;

import java.util.Calendar;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Tour
{

    /**
     * Keeps the seven weekday values as raw strings, and isTourAvailable treats only the exact
     * text "1" as available. Unlike the Tour fields, these elements use the default required
     * setting, so a days_of_week block that lacks any day fails to deserialize.
     */
    @Root(name="days_of_week")
    public static class DaysOfWeek 
    {
        @Element(name="sunday")
        private String mSunday;
        
        @Element(name="monday")
        private String mMonday;
        
        @Element(name="tuesday")
        private String mTuesday;
        
        @Element(name="wednesday")
        private String mWednesday;
        
        @Element(name="thursday")
        private String mThursday;
        
        @Element(name="friday")
        private String mFriday;
        
        @Element(name="saturday")
        private String mSaturday;
        
        /**
         * Empty constructor for the XML framework, which fills the annotated private fields
         * directly.
         */
        public DaysOfWeek() {}

        public DaysOfWeek(String sunday, String monday, String tuesday, String wednesday,
                String thursday, String friday, String saturday) 
        {
            super();
            this.mSunday = sunday;
            this.mMonday = monday;
            this.mTuesday = tuesday;
            this.mWednesday = wednesday;
            this.mThursday = thursday;
            this.mFriday = friday;
            this.mSaturday = saturday;
        }


        public String getSunday() 
        {
            return mSunday;
        }

        public String getMonday() 
        {
            return mMonday;
        }

        public String getTuesday() 
        {
            return mTuesday;
        }

        public String getWednesday() 
        {
            return mWednesday;
        }

        public String getThursday() 
        {
            return mThursday;
        }

        public String getFriday() 
        {
            return mFriday;
        }

        public String getSaturday() 
        {
            return mSaturday;
        }

        @Override
        public String toString() {
            return "DaysOfWeek [mSunday=" + mSunday + ", mMonday=" + mMonday + ", mTuesday="
                    + mTuesday + ", mWednesday=" + mWednesday + ", mThursday=" + mThursday
                    + ", mFriday=" + mFriday + ", mSaturday=" + mSaturday + "]";
        }
       
    }
    
    /**
     * One price row. All three elements are optional and handled as CDATA, so each may be null
     * after parsing. The amount is display text such as "$27.50", not a number.
     */
    @Root(name="price")
    public static class Price 
    {
        @Element(name = "label", required = false, data = true)
        private String mLabel;
        
        @Element(name = "amount", required = false, data = true)
        private String mAmount;
        
        @Element(name = "time", required = false, data = true)
        private String mTime;
        
        public Price() {}
       
        public Price(String label, String amount, String time) {
            super();
            this.mLabel = label;
            this.mAmount = amount;
            this.mTime = time;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getAmount() {
            return mAmount;
        }

        public String getTime() {
            return mTime;
        }

        @Override
        public String toString() {
            return "Price [mLabel=" + mLabel + ", mAmount=" + mAmount + ", mTime=" + mTime + "]";
        }
        
    }
    
    /**
     * Every top-level element here is optional and marked as CDATA, so text containing markup
     * characters is carried without escaping.
     */
    @Element(name = "entry_id", required = false, data = true)
    private String mEntryId;

    @Element(name = "title", required = false, data = true)
    private String mTitle;

    @Element(name = "tour_description", required = false, data = true)
    private String mDescription;

    @Element(name = "tour_image", required = false, data = true)
    private String mTourImage;
    
    @Element(name = "tour_url", required = false, data = true)
    private String mTourUrl;
    
    @Element(name = "tour_tickets_url", required = false, data = true)
    private String mTicketsUrl;
    
    /**
     * Stays null when the feed has no days_of_week element, which makes isTourAvailable return
     * false for every day.
     */
    @Element(name = "days_of_week", required = false)
    private DaysOfWeek mDaysOfWeek;
    
    /**
     * Null rather than an empty list when tour_prices is absent.
     */
    @ElementList(name = "tour_prices", required = false)
    private List<Price> mPrices;
    

    public Tour()
    {
    }

    /**
     * Stores each argument as given, including the prices list reference, with no null checks.
     */
    public Tour(String entryId, String title, String description, String displayImage,
            String tourUrl, String purchaseTicketUrl, DaysOfWeek daysOfWeek, List<Price> prices)
    {
        this.mEntryId = entryId;
        this.mTitle = title;
        this.mDescription = description;
        this.mTourImage = displayImage;
        this.mTourUrl = tourUrl;
        this.mTicketsUrl = purchaseTicketUrl;
        this.mDaysOfWeek = daysOfWeek;
        this.mPrices = prices;
        
    }

    public String getEntryId()
    {
        return mEntryId;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getTourImage()
    {
        return mTourImage;
    }

    public String getImageURLWithDimensions(int w, int h) {
        // Appends "/w/h" to the stored image path; for example, w=320 and h=240 give the image
        // path followed by "/320/240". With no image the result is an empty string rather than
        // null.
        return mTourImage != null ? mTourImage.concat(String.format("/%d/%d", w, h)) : "";
    }

    public String getTourUrl()
    {
        return mTourUrl;
    }

    public String getTicketUrl()
    {
        return mTicketsUrl;
    }

    public DaysOfWeek getDaysOfWeek()
    {
        return mDaysOfWeek;
    }
    
    public List<Price> getPrices()
    {
        return mPrices;
    }
    
    /**
     * Maps the Calendar's DAY_OF_WEEK to the matching flag and returns true only when that flag
     * equals "1". With no DaysOfWeek it returns false; otherwise the flag for the queried day must
     * be non-null. For example, a Calendar set to a Tuesday with a tuesday value of "0" gives
     * false.
     */
    public boolean isTourAvailable(Calendar c)
    {
        boolean available = false;
        if (getDaysOfWeek() != null) 
        {
            // DAY_OF_WEEK is always one of the seven constants, so the initial false survives only
            // when getDaysOfWeek() is null.
            switch (c.get(Calendar.DAY_OF_WEEK)) 
            {
                case Calendar.SUNDAY:
                    available = getDaysOfWeek().getSunday().equals("1");
                    break;
                case Calendar.MONDAY:
                    available = getDaysOfWeek().getMonday().equals("1");
                    break;
                case Calendar.TUESDAY:
                    available = getDaysOfWeek().getTuesday().equals("1");
                    break;
                case Calendar.WEDNESDAY:
                    available = getDaysOfWeek().getWednesday().equals("1");
                    break;
                case Calendar.THURSDAY:
                    available = getDaysOfWeek().getThursday().equals("1");
                    break;
                case Calendar.FRIDAY:
                    available = getDaysOfWeek().getFriday().equals("1");
                    break;
                case Calendar.SATURDAY:
                    available = getDaysOfWeek().getSaturday().equals("1");
                    break;
            }
        }
        return available;
    }

    @Override
    public String toString() {
        // The nested DaysOfWeek and Price values print through their own toString methods.
        return "Tour [mEntryId=" + mEntryId + ", mTitle=" + mTitle + ", mDescription="
                + mDescription + ", mTourImage=" + mTourImage + ", mTourUrl=" + mTourUrl
                + ", mDaysOfWeek=" + mDaysOfWeek + ", mPrices=" + mPrices + "]";
    }
    
}
