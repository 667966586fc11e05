/*
 * Generic callback interfaces that report completion with zero to six values. The digit in each
 * name is the number of arguments onComplete receives, as with the OnComplete2<Integer, String>
 * that phone one-key login takes.
 */
package com.elrebex.base;

public class DesignCallback {
    public interface OnComplete0 {
        void onComplete();
    }

    public interface OnComplete1<A> {
        void onComplete(A value1);
    }

    public interface OnComplete2<A, B> {
        void onComplete(A value1, B value2);
    }

    public interface OnComplete3<A, B, C> {
        void onComplete(A value1, B value2, C value3);
    }

    public interface OnComplete4<A, B, C, D> {
        void onComplete(A value1, B value2, C value3, D value4);
    }

    public interface OnComplete5<A, B, C, D, E> {
        void onComplete(A value1, B value2, C value3, D value4, E value5);
    }

    public interface OnComplete6<A, B, C, D, E, F> {
        void onComplete(A value1, B value2, C value3, D value4, E value5, F value6);
    }
}
