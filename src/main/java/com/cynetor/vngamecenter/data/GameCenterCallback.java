/*
 * Base callback that receives a typed response; onResult ignores it unless overridden.
 */
package com.cynetor.vngamecenter.data;

public class GameCenterCallback<T> {

    public void onResult(T response) {}
}
