package com.melneza.commonss;

public final class R {
    private R() {
    }
}
