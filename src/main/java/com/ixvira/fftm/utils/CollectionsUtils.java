/*
 * Treats a null collection the same as an empty one.
 */
package com.ixvira.fftm.utils;

import java.util.Collection;

public class CollectionsUtils {

    public static boolean isEmpty(Collection<? extends Object> collections){
        return collections == null || collections.size() == 0;
    }
}
