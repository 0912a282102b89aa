package cz.dorvezo.softphone.message

import android.os.Bundle
import android.widget.TextView
import cz.dorvezo.app.Activity
import cz.dorvezo.libsoftphone.event.EventStream
import cz.dorvezo.softphone.message.handler.MessageHandlerService
import cz.dorvezo.startup.Embryo

/**
 * One conversation, its stream key given as the STREAM_KEY extra; showing it marks it read.
 */
class MessageDetailActivity : Activity() {
    fun getEventStream(): EventStream? = intent.getStringExtra("STREAM_KEY")?.let(EventStream::load)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("STREAM_KEY") })
    }

    override fun onResume() {
        super.onResume()
        getEventStream()?.let { Embryo.getService(MessageHandlerService::class.java).markMessagesRead(it.key, null) }
    }
}
