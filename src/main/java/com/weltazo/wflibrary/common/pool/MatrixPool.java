/*
 * Pools Matrix objects; a reused matrix is reset to identity before get returns it.
 */
package com.weltazo.wflibrary.common.pool;

import android.graphics.Matrix;

public class MatrixPool extends ObjectPool<Matrix>
{
    @Override
    protected Matrix create()
    {
        return new Matrix();
    }

    @Override
    public void reset(Matrix o)
    {
        o.reset();
    }

}
