/*
 * Holds a group chat's identifiers, participants and subject. @JvmOverloads lets Java callers omit
 * metadata, which defaults to null.
 */
package com.brasavik.rcs.provider.messaging

data class GroupChatInfo @JvmOverloads constructor(
        val sessionId: String?,
        val rejoinId: String?,
        val contributionId: String,
        val conversationId: String?,
        val participants: List<String>,
        val subject: String?,
        val metadata: GroupChatMetadata? = null
)
