/*
 * Groups the integer result codes for voice processing into ranges: 1000 upward for failed calls
 * such as bad parameters, an exception or missing initialization; 0 for a passed sample; 1 to 8
 * for sample failures; and 100 to 104 for model and frequency failures. getVoiceSdkErrorMessage in
 * the controller protocol takes an int code of this kind.
 */
package com.qualevik.sdk.voiceauthenticator.capture;

public interface VoiceSdkErrorCodes {
    public final int DaonVoiceErrorIncorrectParameters = 1000;
    public final int DaonVoiceErrorExceptionOccurred = 1001;
    public final int DaonVoiceErrorNotInitialized = 1002;

    public final int DaonVoiceResultPass = 0;
    public final int DaonVoiceFailedTooSoft = 1;
    public final int DaonVoiceFailedTooNoisy = 2;
    public final int DaonVoiceFailedTooSoftSpeechClarity = 3;
    public final int DaonVoiceFailedUtteranceTooShort = 4;
    public final int DaonVoiceFailedTooLoud = 5;
    public final int DaonVoiceFailedFileIsCorrupted = 6;
    public final int DaonVoiceFailedFileIsEmpty = 7;
    public final int DaonVoiceFailedWrongUtteranceDetected = 8;
    public final int DaonVoiceFailedUnknownBackgroundModel = 100;
    public final int DaonVoiceFailedBackgroundModelMismatch = 101;
    public final int DaonVoiceFailedMultipleFrequencies = 102;
    public final int DaonVoiceFailedUnknownUtteranceModel = 103;
    public final int DaonVoiceFailedUnknownNonUtteranceModel = 104;
}
