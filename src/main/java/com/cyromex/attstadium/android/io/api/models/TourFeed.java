/*
 * Wraps a list of Tour entries as the root tours element for Simple XML. It also has a standalone
 * main that builds five sample tours and serializes them to a file. The sample tours share one
 * schedule, one price list and one description.
 */
package com.cyromex.attstadium.android.io.api.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "tours")
public class TourFeed 
{
    /**
     * inline=true writes each Tour directly under the root with no wrapping list element, and on
     * reading gathers those children into this list.
     */
    @ElementList(inline=true)
    private List<Tour> mList;

    public List<Tour> getTours() 
    {
        return mList;
    }

    public TourFeed() {}

    public TourFeed(List<Tour> list) {
        super();
        this.mList = list;
    }
    
    public static void main(String [] args) {
        generateDummyTourData();
    }
    
    private static void generateDummyTourData() {
        Serializer serializer = new Persister();
        
        List<Tour> tours = new ArrayList<Tour>();
        
        // Every day is set to "1", so isTourAvailable returns true for any date on these samples.
        Tour.DaysOfWeek dow = new Tour.DaysOfWeek("1", "1", "1", "1", "1", "1", "1");
        
        List<Tour.Price> prices = new ArrayList<Tour.Price>();
        prices.add(new Tour.Price("Adults", "$27.50", ""));
        prices.add(new Tour.Price("Children/Seniors", "$22.50", ""));
        
        String description = "Contrary to popular belief, Lorem Ipsum is not simply random text. It has roots in a piece of classical Latin literature from 45 BC, making it over 2000 years old. Richard McClintock, a Latin professor at Hampden-Sydney College in Virginia, looked up one of the more obscure Latin words, consectetur, from a Lorem Ipsum passage, and going through the cites of the word in classical literature, discovered the undoubtable source. Lorem Ipsum comes from sections 1.10.32 and 1.10.33 of \"de Finibus Bonorum et Malorum\" (The Extremes of Good and Evil) by Cicero, written in 45 BC. This book is a treatise on the theory of ethics, very popular during the Renaissance. The first line of Lorem Ipsum, \"Lorem ipsum dolor sit amet..\", comes from a line in section 1.10.32.";
        String tourImage = "http://media.example/images/header.jpg";
        String tourUrl = "http://venue.example/tours/tourInfo.cfm";
        String ticketsUrl = "http://www.dranotix.com/ATT-Stadium-Tour-tickets/artist/1353585";
        
        // All five tours share the same DaysOfWeek and price list instances, so changing one would
        // show in every tour.
        tours.add(new Tour("1", "VIP Guided Tours", description, tourImage, tourUrl, ticketsUrl, dow, prices));
        tours.add(new Tour("2", "Self Guided Tours", description, tourImage, tourUrl, ticketsUrl, dow, prices));
        tours.add(new Tour("3", "Art Tours", description, tourImage, tourUrl, ticketsUrl, dow, prices));
        tours.add(new Tour("4", "Educational Tours", description, tourImage, tourUrl, ticketsUrl, dow, prices));
        tours.add(new Tour("5", "Rally Days", description, tourImage, tourUrl, ticketsUrl, dow, prices));
        
        
        TourFeed list = new TourFeed(tours);
        
        // A relative path, so the file lands in the process's working directory.
        File result = new File("toursfeed.xml");
        
        try 
        {
            // Persister.write can throw. The exception is only printed, so main still returns
            // normally.
            serializer.write(list, result);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
}
