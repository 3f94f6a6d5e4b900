// Stand-in for the Vuforia AR engine's State (not served by any registry); passed through only.
package com.qualcomm.vuforia;

public final class State {
}
