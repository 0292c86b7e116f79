/*
 * One row of the contact list: a circular profile picture beside the contact's name and last
 * message. The background is translucent green for an active contact and red otherwise. The row
 * keeps only the contact's normalized username and looks the contact up in ContactRegistry
 * whenever it needs it. markActive and resetStatus change that state. The static openChat clears
 * the row's message and starts ChatActivity for the username. Rows sort by SmsContact.compare.
 */
package org.garvovia.fon.s.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.notification.NotificationHelper;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.util.AppContext;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.NetworkUtils;

public class ContactItemView extends LinearLayout implements Comparable {
    /**
     * Alpha 90 of 255 keeps both status colours light enough for black text to stay readable.
     */
    private static final int onlineColor = Color.argb(90, 0, 250, 0);
    private static final int offlineColor = Color.argb(90, 250, 0, 0);

    private static final String pendingText = AppContext.getString(R.string.pending_contact);

    private Context context;

    private LayerImageView profileImageView;
    private String username;
    private TextView messageView;

    public ContactItemView(Context context, Contact contact) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        this.context = context;
        this.username = contact.getNormalized();
        setupViews(contact);
        if (contact.isSelected()) {
            setBackgroundColor(onlineColor);
        } else {
            setBackgroundColor(offlineColor);
        }
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Static, so it can be called for a username without an existing row instance. Failures are
     * logged, not thrown.
     */
    public static void openChat(final Context context, final String username) {
        try {
            // Only a contact has a chat (and a row); a search result that is none opens nothing.
            if (ContactRegistry.findContact(username) == null) {
                return;
            }
            // The row's TextView may only be touched on the UI thread, so the clear is posted to
            // the main looper. The Thread is used only as a Runnable.
            new Handler(Looper.getMainLooper()).post(new Thread() {
                @Override
                public void run() {
                    ContactRegistry.getRow(username).setMessage("");
                }
            });
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
            Intent intent = new Intent(context, ChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), username);
            if (ContactRegistry.findContact(username).isSmsOnly()) {
                intent.putExtra("SENDSMS", username);
            }
            context.startActivity(intent);
            // Cancels any notification for this user once the chat is open.
            NotificationHelper.cancelNotification(username);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void setupViews(Contact contact) {
        profileImageView = new LayerImageView(context);
        String imagePath = MediaCache.getProfilePath(contact.getNormalized());
        // Uses the cached picture only if its file exists; the path is stored as the contact's
        // tag. Otherwise the default profile drawable is shown.
        if (new File(imagePath).exists()) {
            setProfilePic(imagePath);
            contact.setTag(imagePath);
        } else {
            profileImageView.setImageResource(R.drawable.profile);
        }

        TextView nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // A stored contact has no name (the database keeps none): the user id alone shows.
        nameView.setText((contact.getDisplayName() == null ? "" : contact.getDisplayName() + '\n') + contact.getNormalized());
        nameView.setTextColor(Color.BLACK);

        messageView = new TextView(context);
        messageView.setSingleLine();
        messageView.setTextColor(Color.BLACK);
        messageView.setHorizontallyScrolling(false);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemTapped();
            }
        });

        LinearLayout textLayout = LayoutUtils.createVerticalLinearLayout(context);
        textLayout.addView(nameView, LayoutUtils.wrapContentParams);
        textLayout.addView(messageView, LayoutUtils.wrapContentParams);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The picture is a square one fifth of the screen width, for example 216 by 216 px on a
        // 1080 px screen.
        int imageWidth = (int) (LayoutUtils.getScreenWidth() * .2);
        addView(profileImageView, LayoutUtils.sizedHorizontalMarginParams(imageWidth, imageWidth, 0, 0));
        addView(textLayout);
    }

    private void onItemTapped() {
        openChat(context, username);
    }

    private void setProfilePic(String filePath) {
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), filePath);
        rounded.setCircular(true);
        profileImageView.setImageDrawable(rounded);
    }

    /**
     * The catch lets the background and contact state reset even when clearing the user data
     * throws.
     */
    public void resetStatus() {
        SmsContact contact = getContact();
        String userId = contact.getUserId();
        try {
            NetworkUtils.clearUserData(userId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        setBackgroundColor(offlineColor);
        contact.reset();
        postInvalidate();
    }

    /**
     * Colours the row active and records the message on the registry contact. It does not change
     * the visible message text; setMessage does that.
     */
    public void markActive(String message) {
        setBackgroundColor(onlineColor);
        SmsContact contact = getContact();
        contact.setActive(true);
        contact.setLastMessage(message);
        postInvalidate();
        if (getParent() != null) {
        }
    }

    public void updateProfilePic(String filePath) {
        setProfilePic(filePath);
        profileImageView.postInvalidate();
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException if compared with anything other than another ContactItemView.
        ContactItemView itemView = (ContactItemView) another;
        return SmsContact.compare(getContact(), itemView.getContact());
    }

    /**
     * Looked up on each call rather than cached, so it reflects the registry's current entry for
     * the username.
     */
    public SmsContact getContact() {
        return ContactRegistry.findContact(username);
    }

    public String getUsername() {
        return username;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
