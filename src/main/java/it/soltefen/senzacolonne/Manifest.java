/*
 * Declares the permission name string for cloud-to-device messages under the app's package.
 */
package it.soltefen.senzacolonne;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.soltefen.senzacolonne.permission.C2D_MESSAGE";
    }
}
