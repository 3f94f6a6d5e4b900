/*
 * Rounds up only when the fractional part exceeds one half, so 2.5 gives 2 and -2.7 gives -2.
 */
package com.weltazo.wflibrary.common;

public class FloatRound {
    public static int round(float val){
        if((val - (int)val) > 0.5 )
            return (int) (val + 0.5f);
        return (int)val;
    }
}
