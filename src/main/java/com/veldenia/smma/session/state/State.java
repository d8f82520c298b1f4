package com.veldenia.smma.session.state;

/**
 * A state of a recognition session.
 */
public abstract class State {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
