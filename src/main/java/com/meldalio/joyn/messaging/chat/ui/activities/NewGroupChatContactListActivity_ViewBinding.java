/*
 * Butter Knife binding that, after the base bindings, looks up the required contact list container
 * and participants stub on the source view and assigns them to the activity. unbind clears both
 * fields and then the base bindings, and throws if it is called a second time.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivity_ViewBinding;

public class NewGroupChatContactListActivity_ViewBinding extends ContactListActivity_ViewBinding {
  private NewGroupChatContactListActivity target;

  @UiThread
  public NewGroupChatContactListActivity_ViewBinding(NewGroupChatContactListActivity target,
      View source) {
    super(target, source);

    this.target = target;

    target.contactsListContainer = Utils.findRequiredViewAsType(source, R.id.contact_list_container, "field 'contactsListContainer'", LinearLayout.class);
    target.stub = Utils.findRequiredViewAsType(source, R.id.contact_list_gc_participants_area, "field 'stub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    NewGroupChatContactListActivity target = this.target;
    // Clearing target first turns a second unbind call into an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactsListContainer = null;
    target.stub = null;

    super.unbind();
  }
}
