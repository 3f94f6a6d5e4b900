/*
 * Pools RectF objects; a reused rectangle is emptied to zero edges before get returns it.
 */
package com.weltazo.wflibrary.common.pool;

import android.graphics.RectF;

public class RectFPool extends ObjectPool<RectF>
{

    @Override
    protected RectF create()
    {
        return new RectF();
    }

    @Override
    public void reset(RectF r)
    {
        r.setEmpty();
    }

}
