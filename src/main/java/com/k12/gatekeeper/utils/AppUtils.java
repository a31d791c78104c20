/*
 * An empty class with no members; its private constructor prevents any instances.
 */
package com.k12.gatekeeper.utils;

/**
 * @extend Object.
 * */
public class AppUtils {
    private AppUtils() {

    }


}
