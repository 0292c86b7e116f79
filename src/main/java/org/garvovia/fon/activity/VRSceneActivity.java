/*
 * Hosts a four-tab pager (three AvatarFragment tabs for indexes 0 to 2 and one
 * SceneOptionsFragment) that builds one gesture scene for a single contact. onCreate reads the
 * contact and message from the intent, text styling from Preferences and name listings from four
 * asset folders, then seeds three empty media items and the first scene. Pickers return through
 * onActivityResult, which passes the resolved path, or null, to the single registered
 * MediaCallback. sendSelection stores a SceneRequest and then finishes, delivering the scene
 * either by a delayed local broadcast or by uploading media and sending a GestureMessage on a
 * background thread. The public fields hold the scene being built and round-trip through the
 * instance state bundle.
 */
package org.garvovia.fon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.R;
import org.garvovia.fon.canvas.SceneOptionsFragment;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.SceneRequest;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.fragment.AvatarFragment;
import org.garvovia.fon.fragment.TabPagerAdapter;
import org.garvovia.fon.message.GestureMessage;
import org.garvovia.fon.share.ShareHelper;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.BundleUtils;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.StringUtils;

public class VRSceneActivity extends BackFinishActivity {

    /**
     * Request codes compared in onActivityResult. Results for BGP and FACEP give no path, BGU
     * results are resized and saved, and AUDIO_CLIP_CODE results become the audio clip.
     */
    public final static int BGP = 20;
    public final static int BGU = 25;
    public final static int AUDIO_CLIP_CODE = 60;

    public final static String SCENE_KEY = "HA";

    private final static String FACES_FOLDER = "face";
    private final static String BG_FOLDER = "bg";


    private final static String HAT_FOLDER = "hat";
    private final static String HL_FOLDER = "hl";

    private final static String WG_FOLDER = "wg";

    public String[] faces;
    public String[] hats;

    public String[] wg;
    public String[] halo;

    public String contactName, text;
    public String styleClasses, textColor, bg, audio;
    public Integer secondTextColor;
    public ArrayList<GestureMessage.MediaItem> person;


    public GestureMessage.Gesture scene;

    public final static int FACEU = 3;
    public final static int FACEP = 6;
    public final static int HAT1 = 5;

    /**
     * Result code that sendSelection sets on the remote send path.
     */
    public final static int VRCOD = 2425;
    public final static int VRCODE = 2424;

    /**
     * Only one callback is held, so each setMediaCallback call replaces the previous receiver of
     * picker results.
     */
    private MediaCallback mediaCallback;

    @Override
    public int getID() {
        return R.layout.activity_vrscene;
    }



    /**
     * Returns null when AppUtils cannot resolve the Uri, logging the exception rather than
     * throwing.
     */
    private String getPath(Intent data) {
        Uri uri = data.getData();
        String path = null;
        try {
            path = AppUtils.resolveRealPath(context, uri);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return path;
    }

    /**
     * Any result other than RESULT_OK is dropped, so a cancelled picker leaves audio, bg and the
     * callback untouched.
     */
    @Override
    protected final void onActivityResult(final int requestCode, int resultCode, Intent data) {


        if(resultCode != RESULT_OK)
            return;

        // These two codes skip path resolution entirely and report null to the callback.
        if(requestCode == VRSceneActivity.FACEP || requestCode == VRSceneActivity.BGP){
            mediaCallback.processComplete(null);
            return;
        }

        try {
            String path = getPath(data);
            // The audio field keeps the path with spaces replaced, but the callback receives the
            // unchanged path.
            if (requestCode == AUDIO_CLIP_CODE) {
                audio = StringUtils.replaceSpaces(path);
                mediaCallback.processComplete(path);
            }else if(requestCode == BGU){
                // The picked image is rewritten into the MediaCache background folder under a
                // millisecond timestamp name with a .png suffix, and bg takes the saved file's
                // path.
                this.bg = BitmapUtils.resizeAndSave(path,MediaCache.getBgDir()+"/"+new Date().getTime()+".png",800,3);

                // The callback sees the saved path before spaces are replaced; only the stored
                // field gets the replaced form.
                this.mediaCallback.processComplete(this.bg);

                this.bg = StringUtils.replaceSpaces(this.bg);
            } else {
                if (mediaCallback != null) {
                    mediaCallback.processComplete(path);
                }
            }
        }catch(Exception e){
            ErrorLogger.log(e);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(30);

        // The list always starts with three empty placeholder items, so three slots exist before
        // anything is picked.
        person = new ArrayList<>();
        person.add(new GestureMessage.EmptyMediaItem());
        person.add(new GestureMessage.EmptyMediaItem());
        person.add(new GestureMessage.EmptyMediaItem());
        scene = null;

        // Each folder listing is read only when the array is still null. An IOException is ignored
        // and leaves that array null.
        if (faces == null)
            try {
                faces = getAssets().list(FACES_FOLDER);
            } catch (IOException e) {
            }
        if (hats == null)
            try {
                hats = getAssets().list(HAT_FOLDER);
            } catch (IOException e) {
            }

        if (wg == null)
            try {
                wg = getAssets().list(WG_FOLDER);
            } catch (IOException e) {
            }



        if (halo == null)
            try {
                halo = getAssets().list(HL_FOLDER);
            } catch (IOException e) {
            }


        contactName = getIntent().getStringExtra(AppLinks.IntentKey.USERID_KEY.toString());
        text = getIntent().getStringExtra(AppLinks.IntentKey.CONTACT_MSG_KEY.toString());
        styleClasses = (String) Preferences.getValue(Preferences.PrefKey.TEXTSTYLECLASSES_KEY);
        // Concatenating with an empty string turns the stored value into text, so a missing
        // preference becomes the string "null".
        textColor = Preferences.getValue(Preferences.PrefKey.TEXTCOLOR_KEY) + "";
        secondTextColor = (Integer) Preferences.getValue(Preferences.PrefKey.TEXTCOLOR2_KEY);

        // Default scene is the first entry of GestureMessage.scenes; sendSelection later reads its
        // code.
        scene = GestureMessage.scenes.get(0);

        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.motion, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Runs after onCreate, so these saved values overwrite what onCreate loaded from the intent,
     * Preferences and assets. The keys must match the ones written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        contactName = BundleUtils.getString(bundle, "contactName");
        text = BundleUtils.getString(bundle, "text");
        styleClasses = BundleUtils.getString(bundle, "xtraStyle");
        textColor = BundleUtils.getString(bundle, "col");
        bg = BundleUtils.getString(bundle, "bg");
        audio = BundleUtils.getString(bundle, "audio");
        secondTextColor = BundleUtils.getInteger(bundle, "col2");
        faces = BundleUtils.getStringArray(bundle, "faces");
        hats = BundleUtils.getStringArray(bundle, "hats");

        wg = BundleUtils.getStringArray(bundle, "wg");

        halo = BundleUtils.getStringArray(bundle, "halo");


        faces = BundleUtils.getStringArray(bundle, "faces");



        // person and scene are replaced only when their keys exist, otherwise the defaults set in
        // onCreate remain.
        if (bundle.containsKey("person"))
            person = bundle.getParcelableArrayList("person");


        if (bundle.containsKey("scene"))
            scene = (GestureMessage.Gesture) bundle.getSerializable("scene");
    }

    /**
     * The keys written here are the ones onRestoreInstanceState reads back. person is stored only
     * when non-null.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        BundleUtils.putString(bundle, "contactName", contactName);
        BundleUtils.putString(bundle, "text", text);
        BundleUtils.putString(bundle, "xtraStyle", styleClasses);
        BundleUtils.putString(bundle, "col", textColor);
        BundleUtils.putString(bundle, "bg", bg);
        BundleUtils.putString(bundle, "audio", audio);
        BundleUtils.putInteger(bundle, "col2", secondTextColor);
        BundleUtils.putStringArray(bundle, "faces", faces);
        BundleUtils.putStringArray(bundle, "hats", hats);
        BundleUtils.putStringArray(bundle, "wg", wg);
        BundleUtils.putStringArray(bundle, "halo", halo);
        if (person != null)
            bundle.putParcelableArrayList("person", person);
        BundleUtils.putSerializable(bundle, "scene", scene);
    }

    /**
     * Relies on scene and contactName being set (onCreate sets both). The entry is added to
     * EntryRegistry before either delivery path runs, so it is stored even when the later send
     * fails.
     */
    public void sendSelection() {
        int deliveryStatus = EntryFactory.DeliveryStatus.SENT.getCode();
        Date now = new Date();

        SceneRequest entry = new SceneRequest(scene.code, person, now, contactName, deliveryStatus, text, false, styleClasses, textColor, secondTextColor, audio, bg, now.getTime());

        SmsContact smsContact = ContactRegistry.findContact(contactName);

        EntryRegistry.addEntry(contactName, entry);

        // Local contact: the scene is handed over by broadcast instead of being uploaded and sent
        if (smsContact.isLocal()) {

            // The local copy is built from the stored entry's scene body and row id, so it refers
            // to the same registry row.
            final SceneRequest localEntry = new SceneRequest(scene.code, entry.getSceneBody(), now, contactName, deliveryStatus, text, styleClasses, textColor, secondTextColor, audio, bg, entry.getRowId());
            localEntry.save = true;
            Intent intent = new Intent();
            // The activity finishes first, and the "VRSCENE" broadcast carrying localEntry under the
            // SCENE_KEY key follows on a timer 500 ms later.
            setResult(RESULT_OK, intent);
            finish();

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String action = "VRSCENE";
                    Intent intent = new Intent(action);
                    intent.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), contactName);
                    intent.putExtra(SCENE_KEY, (Serializable) localEntry);

                    AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
                }
            }, 500L);
            return;
        }

        // Uploads and sending run on a new thread while the activity finishes right away below,
        // without waiting for them.
        new Thread() {
            @Override
            public void run() {

                try {


                    String voiceId ;

                    // A non-blank audio value that does not start with http is treated as a local
                    // file. It becomes the upload id, or null when the id is blank or the upload
                    // throws, so the message never carries that local path.
                    if((StringUtils.isNotBlank(audio) && !audio.startsWith("http"))) {
                        try {
                            voiceId = ShareHelper.uploadAudio(audio);
                            audio = StringUtils.isNotBlank(voiceId) ? voiceId : null;
                        }catch(Exception e){
                            ErrorLogger.log(e);
                            audio = null;
                        }
                    }

                    String imageId ;

                    // bg follows the same rule: a local path becomes the returned image id, or
                    // null on a blank id or failure.
                    if((StringUtils.isNotBlank(bg) && !bg.startsWith("http"))) {
                        try {
                            imageId = ShareHelper.uploadImage(bg);
                            bg = StringUtils.isNotBlank(imageId) ? imageId : null;
                        }catch(Exception e){
                            ErrorLogger.log(e);
                            bg = null;
                        }
                    }

                    // Reuses the stored entry's row id and time so the outgoing message matches
                    // the registry entry.
                    GestureMessage outMsg = new GestureMessage(scene, person, contactName, text, deliveryStatus, styleClasses, textColor, secondTextColor, audio, bg, null,entry.getRowId(),entry.getDate().getTime());


                    smsContact.getSender().send(VRSceneActivity.this, contactName, outMsg);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

            }
        }.start();

        Intent intent = new Intent();
        setResult(VRCOD, intent);
        finish();
    }

    /**
     * Maps pager positions to new fragments. Any position above 3 yields null, so
     * R.array.motion_page must not list more than four titles.
     */
    private class PagerTabAdapter extends TabPagerAdapter {

        public PagerTabAdapter(FragmentManager fm, String[] tabs) {
            super(fm, tabs);
        }

        @Override
        public Fragment getSelectedTab(int index) {
            Fragment result = null;
            switch (index) {
                case 0:
                    result = new AvatarFragment(0);
                    break;

                case 1:
                    result = new SceneOptionsFragment();
                    break;

                case 2:
                    result = new AvatarFragment(1);
                    break;

                case 3:
                    result = new AvatarFragment(2);
                    break;

            }
            return result;
        }
    }



    /**
     * Creates one tab per title in R.array.motion_page and uses the same array for the adapter.
     * The two listeners keep the pager and the tab strip on the same position in both directions.
     */
    private void setupTabs() {

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        String[] tabTitles = context.getResources().getStringArray(R.array.motion_page);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        for (String tabTitle : tabTitles)
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.setAdapter(new  PagerTabAdapter(getSupportFragmentManager(), tabTitles));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    public void setMediaCallback(MediaCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    /**
     * processComplete receives a file path, or null for FACEP and BGP results.
     */
    public static abstract class MediaCallback {

        public abstract void processComplete(String path);
    }
}
