package it.soltefen.senzacolonne;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
