package com.tencent.ysdk.shell;

public class RandomUtil {

    /**
     * 在给定的最小值到最大值区间内随机出一个数。
     *
     * @param min
     *            区间内最小值
     * @param max
     *            区间内最大值
     * @return 随机数
     */
    public static int randomInt(final int min, final int max) {
        // When max is less than min, max is returned. Because of rounding, min and max each come
        // up half as often as the inner values.
        if (max < min) {
            return max;
        }
        return (int) Math.round(Math.random() * (max - min) + min);
    }
}
