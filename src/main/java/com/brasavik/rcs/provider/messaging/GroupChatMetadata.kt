/*
 * Holds a group chat's subject and icon, either of which may be null.
 */
package com.brasavik.rcs.provider.messaging

data class GroupChatMetadata(
        val subject: String?,
        val icon: String?
)
