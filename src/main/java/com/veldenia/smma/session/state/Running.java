package com.veldenia.smma.session.state;

/**
 * The session's recognizer is working on the camera's frames.
 */
public class Running extends State {
}
