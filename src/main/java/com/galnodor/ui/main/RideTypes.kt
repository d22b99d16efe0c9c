/*
 * Holds one empty nested class, RideType, with no fields or behaviour.
 */
package com.galnodor.ui.main

/** The ride types MainView.showRideTypes lists. */
class RideTypes {
    class RideType
}
