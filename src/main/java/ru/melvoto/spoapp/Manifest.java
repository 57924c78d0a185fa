/*
 * Defines the C2D_MESSAGE permission name by adding a suffix to the app's package.
 */
package ru.melvoto.spoapp;

public final class Manifest {

    public static final class permission {
        /**
         * The permission name.
         */
        public static final String C2D_MESSAGE = "ru.melvoto.spoapp" + ".permission.C2D_MESSAGE";
    }
}
