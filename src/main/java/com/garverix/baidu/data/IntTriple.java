/*
 * A mutable holder for three independent int values with plain getters and setters; all three
 * start at zero and nothing validates them or ties them together.
 */
package com.garverix.baidu.data;

public final class IntTriple {
    private int first;
    private int second;
    private int third;

    public final int getFirst() {
        return this.first;
    }

    public final void setFirst(int first) {
        this.first = first;
    }

    public final int getSecond() {
        return this.second;
    }

    public final void setSecond(int second) {
        this.second = second;
    }

    public final int getThird() {
        return this.third;
    }

    public final void setThird(int third) {
        this.third = third;
    }
}
