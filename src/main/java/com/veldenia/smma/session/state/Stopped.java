package com.veldenia.smma.session.state;

/**
 * The session has ended; a new one must be made to recognize again.
 */
public class Stopped extends State {
}
