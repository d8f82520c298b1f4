package com.veldenia.smma;

/**
 * Stand-in for the recognition kit engine's voice state (native engine, not available). The stand-in engine
 * recognizes faces only, so it never reports one.
 */
public class VoiceRecognizerState {
}
