package com.ralritia.physioonline;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class MyTtsTalker implements TextToSpeech.OnInitListener
{
    private TextToSpeech tts;
    private boolean ttsOk;
    // Constructor
    MyTtsTalker(Context context) {
        tts = new TextToSpeech(context, this);
    }
    // Callback from tts Constructor
    @Override
    public void onInit(int status) {
        if ( status == TextToSpeech.SUCCESS) {
            ttsOk = true;

        }
        else {
            ttsOk = false;
        }
    }
    // Speaks text if the engine initialised properly. If 'override'
    // is true the current queue is flushed, otherwise the text is
    // added to the queue.
    public void speak(String text, Boolean override) {
        if (ttsOk) {
            if (override) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
            else {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        }
    }
}
