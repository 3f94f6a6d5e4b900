/*
 * Read-only tag record holding its id, owning venue id, name and a common flag, all set once in
 * the constructor and never changed.
 */
package com.weltazo.wflibrary.content;

public class TagEntity implements WFTag
{
    private static final long serialVersionUID = 1L;
    private final long id;
    private final long venueId;
    private final String name;
    private final boolean common;

    public TagEntity(long id, long venueId, String name, boolean isCommon)
    {
        this.id = id;
        this.venueId = venueId;
        this.name = name;
        this.common = isCommon;
    }

    public long getId()
    {
        return id;
    }

    public long getVenueId()
    {
        return venueId;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public boolean isCommon()
    {
        return common;
    }

}
