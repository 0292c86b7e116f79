/*
 * Fills a given LinearLayout with Profile search results. Each profile gets an item view and a
 * profile button. It also gets an add button unless it is already a contact or is the logged-in
 * user. The latest constructed instance is held statically for setContacts, which throws
 * NullPointerException if no instance has been built yet.
 */
package org.garvovia.fon.canvas;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Hashtable;
import java.util.List;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.s.widget.ContactItemView;
import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.net.MainConnection;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppContext;
import org.garvovia.fon.util.LayoutUtils;

public class ContactListView {

  private static final String searchLabel = AppContext.getString(R.string.search_by);
  private static final String addLabel = AppContext.getString(R.string.add_contact);
  private static final String profileLabel = AppContext.getString(R.string.view_profile);
  /**
   * Each constructor replaces this field, so setContacts always targets the newest list view.
   */
  private static ContactListView instance;
  private LinearLayout container;
  private Context context;

  public ContactListView(Context context, LinearLayout container) {

    this.context = context;
    this.container = container;
    instance = this;
  }

  public static void setContacts(List<Profile> list) {

    instance.showContacts(list);
  }

  public void showContacts(List<Profile> contactList) {

    // Old rows are removed first, so an empty list leaves the container empty.
    container.removeAllViews();

    if (contactList.isEmpty()) {
      return;
    }
    for (final Profile profile : contactList) {
      ContactItemView itemView = new ContactItemView(context, profile);

      Button addButton = new Button(context);
      addButton.setText(addLabel);
      Button profileButton = new Button(context);
      profileButton.setText(profileLabel);
      profileButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          ProfileDialog.showProfile(context, profile);
        }
      });

      container.addView(itemView);
      container.addView(profileButton, LayoutUtils.centeredWrapParams);

      // A username already present in the registry table gets no add button.
      if (ContactRegistry.getContactTable().containsKey(itemView.getUsername())) {
        continue;
      }
      // The user's own profile gets no add button either. Only rows that pass both checks reach
      // the listener setup below.
      if (!UserSession.getUserId().equals(itemView.getUsername())) {
        container.addView(addButton, LayoutUtils.centeredWrapParams);
      } else {
        continue;
      }
      addButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(final View view) {
          // The send and the save run on their own thread: the UI thread may not open sockets
          // and is kept free of the database write.
          new Thread() {
            public void run() {
              try {
                // The server call comes first. If it throws, nothing is saved, the button stays
                // enabled and the empty catch swallows the exception.
                MainConnection.getInstance().addContact(UserSession.getUserId(), profile.getNormalized());
                // setEnabled must run on the UI thread, so it is posted to the clicked view.
                view.post(new Runnable() {
                  public void run() {
                    view.setEnabled(false);
                  }
                });
                // A profile that is not a Contact throws ClassCastException here. The contact has
                // then already been added on the server, but nothing is saved locally.
                ChatDatabase.saveContact((Contact) profile);
                // Listed with the contacts in place of the search results. The saved rows join the
                // contacts the registry holds, which keep what a login restored.
                Hashtable<String, SmsContact> stored = ChatDatabase.getContacts();
                // stored takes the registry entries first, so the registry's value wins for a key
                // present in both. The merged set is then written back while the table is locked.
                synchronized (ContactRegistry.getContactTable()) {
                  stored.putAll(ContactRegistry.getContactTable());
                  ContactRegistry.getContactTable().putAll(stored);
                }
                MainActivity.switchToContactTab(profile.getNormalized());
              } catch (Exception xc) { }
            }
          }.start();
          profile.isSelected();
        }
      });

    }
    container.postInvalidate();
  }
}
