/*
 * Single-method callback; implementers receive a SwipeMenu through create and return nothing.
 */
package com.selririx.old.ex;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
