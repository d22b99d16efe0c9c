/*
 * Namespaces three empty nested classes that hold no fields or behaviour.
 */
package com.galnodor.ui.home

/** The categories, filters and items HomeView shows. */
class HomeItems {
    class HomeCategory
    class HomeFilter
    class HomeItem
}
