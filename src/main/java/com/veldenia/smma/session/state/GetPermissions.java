package com.veldenia.smma.session.state;

/**
 * The session waits for the user to answer the camera permission request.
 */
public class GetPermissions extends State {
}
