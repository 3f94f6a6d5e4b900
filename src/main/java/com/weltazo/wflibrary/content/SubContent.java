/*
 * Sub-content that also exposes the ids of its cell and map.
 */
package com.weltazo.wflibrary.content;

public interface SubContent extends WFSubContent
{
    @Override
    public long getCellId();

    public long getMapId();
}
