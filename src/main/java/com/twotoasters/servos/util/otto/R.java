package com.twotoasters.servos.util.otto;

public final class R {
}
