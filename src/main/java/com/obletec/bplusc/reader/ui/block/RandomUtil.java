package com.obletec.bplusc.reader.ui.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Random picks for the hot search screen.
 */
public final class RandomUtil {

    private RandomUtil() {
    }

    /**
     * count indices into a list of size entries, in random order: each index once while there are
     * enough entries, and repeated only when the list is shorter than count. An empty list gives
     * zeros.
     */
    public static int[] randomIndices(int count, int size) {
        int[] result = new int[count];
        if (size <= 0) {
            return result;
        }
        List indices = new ArrayList();
        for (int i = 0; i < count; i++) {
            if (indices.isEmpty()) {
                for (int j = 0; j < size; j++) {
                    indices.add(j);
                }
                Collections.shuffle(indices);
            }
            result[i] = (Integer) indices.remove(indices.size() - 1);
        }
        return result;
    }
}
