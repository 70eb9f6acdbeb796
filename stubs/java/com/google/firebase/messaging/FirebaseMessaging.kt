// Stand-in for Firebase Cloud Messaging, whose servers can't be had: a local token, topics kept.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging {
    val token = Tasks.forResult(UUID.randomUUID().toString())
    val topics = LinkedHashSet<String>()

    fun subscribeToTopic(topic: String) = topics.add(topic)
    fun unsubscribeFromTopic(topic: String) = topics.remove(topic)

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance() = instance
    }
}
