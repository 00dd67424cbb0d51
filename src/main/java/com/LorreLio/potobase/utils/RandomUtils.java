package com.LorreLio.potobase.utils;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /**
     * A random value from 1 to 65535, so it fits the lower 16 bits that a support library activity
     * allows for a request code.
     */
    public static int randomValue() {
        return 1 + random.nextInt(0xFFFF);
    }
}
