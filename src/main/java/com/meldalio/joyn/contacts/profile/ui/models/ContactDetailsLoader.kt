/*
 * Builds the action list for a contact profile screen and posts it to the view model's actions
 * LiveData. Phone items come from the view model's contact data. Without that data, a single item
 * is built from the phone number data with a default type label. Emails, postal addresses and
 * birthdays are then read from the contacts provider's Data table for the contact's id, and the
 * combined list is sorted with ProfileItemComparator. Its function type matches the block that
 * Anko's doAsync runs on a background thread.
 */
package com.meldalio.joyn.contacts.profile.ui.models

import android.app.Application
import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.Data
import com.meldalio.joyn.R
import com.meldalio.joyn.contacts.profile.ProfileItem
import com.meldalio.joyn.contacts.profile.ProfileItemComparator
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager
import org.jetbrains.anko.AnkoAsyncContext
import java.util.Collections

@Suppress("ParameterName")
internal class ContactDetailsLoader(val viewModel: ContactProfileViewModel) : (AnkoAsyncContext<ArrayList<ProfileItem>>) -> Unit {

    override fun invoke(ui: AnkoAsyncContext<ArrayList<ProfileItem>>) {
        val context = viewModel.getApplication<Application>() as Context

        val contactData = ContactProfileViewModel.getContactData(viewModel).value
        val phones = contactData?.phones
        val actionList: MutableList<ProfileItem>

        // Missing contact data or a missing phone list both fall back to one phone item. Its
        // number is null when no phone number data is set.
        if (contactData == null || phones == null) {
            val number = ContactProfileViewModel.getPhoneNumberData(viewModel).value
            actionList = mutableListOf(ProfileItem.newPhone(number?.number, context.getString(R.string.contact_profile_default_phone_type)))
        } else {
            // Capacity matches the phone count, but rows from the query below still grow the list.
            actionList = ArrayList(phones.size)
            phones.forEach {
                val phone = ProfileItem.newPhoneWithSubType(
                    it.getNumber().toString(),
                    Phone.getTypeLabel(context.resources, it.getType(), null).toString(),
                    it.getType())
                // The blocked flag is looked up separately for each phone number.
                phone.isBlocked = ContactBlockingManager.isBlocked(it.getNumber())
                actionList.add(phone)
            }
        }

        // One query fetches all three kinds of row for this contact. The projection holds the
        // columns of every kind, and the MIME type column tells each row apart.
        context.contentResolver.query(
            Data.CONTENT_URI,
            arrayOf(
                Data.MIMETYPE,
                Email.ADDRESS, Email.TYPE, Email.LABEL,
                StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.TYPE, StructuredPostal.LABEL,
                Event.START_DATE, Event.TYPE),
            "${Data.CONTACT_ID}=?" +
                "  AND ${Data.MIMETYPE} IN ('" + Email.CONTENT_ITEM_TYPE + "', '" + Event.CONTENT_ITEM_TYPE + "'" +
                ", '" + StructuredPostal.CONTENT_ITEM_TYPE + "')",
            arrayOf(viewModel.contact.value?.id.toString()), null)
            .use { cursor ->
                val mimetypeColumnIndex = cursor!!.getColumnIndex(Data.MIMETYPE)

                // Column indexes are resolved once before the loop, not per row.
                val emailColumnIndex = cursor.getColumnIndex(Email.ADDRESS)
                val typeColumnIndex = cursor.getColumnIndex(Email.TYPE)
                val labelColumnIndex = cursor.getColumnIndex(Email.LABEL)

                val locationColumnIndex = cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS)
                val locationTypeColumnIndex = cursor.getColumnIndex(StructuredPostal.TYPE)
                val locationLabelColumnIndex = cursor.getColumnIndex(StructuredPostal.LABEL)

                val dateColumnIndex = cursor.getColumnIndex(Event.START_DATE)
                val dateTypeColumnIndex = cursor.getColumnIndex(Event.TYPE)

                // moveToFirst is false for an empty result, so a contact with no such rows adds
                // nothing here.
                if (cursor.moveToFirst()) {
                    do {
                        var item: ProfileItem? = null
                        val mimetype = cursor.getString(mimetypeColumnIndex)
                        when (mimetype) {
                            Email.CONTENT_ITEM_TYPE -> {
                                val address = cursor.getString(emailColumnIndex)
                                // getTypeLabel returns the row's own label for custom types and a
                                // localized type name otherwise.
                                val type = Email.getTypeLabel(context.resources, cursor.getInt(typeColumnIndex), cursor.getString(labelColumnIndex)).toString()
                                item = ProfileItem.newEmail(address, type)
                            }
                            StructuredPostal.CONTENT_ITEM_TYPE -> {
                                val address = cursor.getString(locationColumnIndex)
                                val type = StructuredPostal.getTypeLabel(context.resources, cursor.getInt(locationTypeColumnIndex), cursor.getString(locationLabelColumnIndex)).toString()
                                item = ProfileItem.newLocation(address, type)
                            }
                            Event.CONTENT_ITEM_TYPE -> {
                                val type = cursor.getInt(dateTypeColumnIndex)
                                // Only birthday events become items. Anniversaries and other event
                                // types are left out.
                                if (type == Event.TYPE_BIRTHDAY) {
                                    // The start date is passed on as the stored string, without
                                    // parsing.
                                    val date = cursor.getString(dateColumnIndex)
                                    val description = context.getString(Event.getTypeResource(type))
                                    item = ProfileItem.newBirthday(date, description)
                                }
                            }
                        }
                        // Rows that produced no item, such as non-birthday events, are skipped.
                        if (item != null) {
                            actionList.add(item)
                        }
                    } while (cursor.moveToNext())
                }
            }
        // Collections.sort is stable, so items the comparator ranks equal keep their insertion
        // order, with phones ahead of query rows.
        Collections.sort(actionList, ProfileItemComparator())
        // postValue hands the list over to the main thread, so observers receive it there even
        // though this code runs in the background.
        ContactProfileViewModel.getActionsData(viewModel).postValue(actionList)
    }

}
