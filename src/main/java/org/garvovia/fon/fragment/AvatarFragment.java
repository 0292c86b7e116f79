/*
 * Builds in code a scrolling picker through which one person slot of the hosting VRSceneActivity
 * chooses a face image, hat, wg and halo overlays, and a gesture (plus a scene for slot 0), then
 * sends the result. Every choice is written into the MediaItem returned by getPersonSelection,
 * which also places that item into activity.person at personIndex when the slot is null or an
 * EmptyMediaItem. Highlighting is tracked per group through stored view ids. Scene and gesture
 * rows share selectedView, so only one of those rows is highlighted at a time. The send button is
 * shown while a row is selected and calls activity.sendSelection. Because activity is assigned in
 * onCreateView, every click handler and getPersonSelection depend on that method having run.
 */
package org.garvovia.fon.fragment;

import static org.garvovia.fon.message.GestureMessage.gestures;
import static org.garvovia.fon.message.GestureMessage.scenes;
import static org.garvovia.fon.util.LayoutUtils.centeredRelativeWrapParams;
import static org.garvovia.fon.util.LayoutUtils.centeredSizedParams;
import static org.garvovia.fon.util.LayoutUtils.fillParentParams;
import static org.garvovia.fon.util.LayoutUtils.fillWidthWrapHeightParams;
import static org.garvovia.fon.util.LayoutUtils.pickImage;
import static org.garvovia.fon.util.LayoutUtils.weightedCenteredParams;
import static org.garvovia.fon.util.LayoutUtils.weightedParams;
import static org.garvovia.fon.util.StringUtils.isBlank;
import static org.garvovia.fon.util.StringUtils.isNotBlank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.VRSceneActivity;
import org.garvovia.fon.activity.VRSceneActivity.MediaCallback;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.EntryRequest;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.GestureMessage.EmptyMediaItem;
import org.garvovia.fon.message.GestureMessage.Gesture;
import org.garvovia.fon.message.GestureMessage.MediaItem;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.FaceCropper;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.StringUtils;

/**
 * display media form for face and hats.
 */
@SuppressLint("ValidFragment")
public class AvatarFragment extends Fragment {

    /**
     * Semi-transparent green (alpha 90 of 255) used as the highlight background; clearing a
     * highlight sets the background back to white.
     */
    private static final int SELECTED_COLOR = Color.argb(90, 0, 250, 0);
    /**
     * Hidden until a scene or gesture row is selected, and hidden again when that row is clicked a
     * second time.
     */
    private LayerImageView sendButton;
    private  String hatName;
    private String faceUrl;
    /**
     * The one highlighted SceneItemView, shared by all scene and gesture rows; null when none is
     * selected, and send clicks are ignored while it is null.
     */
    private SceneItemView selectedView;
    /**
     * Index into activity.person that this fragment edits; index 0 also drives activity.scene and
     * is the only index that gets scene rows.
     */
    private int personIndex;
    /**
     * This and the other selected*Id fields hold the id of the highlighted view in each group,
     * null until the first click, and are passed to highlightSelected so the previous highlight
     * can be cleared.
     */
    private Integer selectedFaceId;
    private Integer selectedHatId;
    /**
     * The single item this fragment fills in; getPersonSelection always returns this object,
     * including when activity.person already holds a different item at personIndex.
     */
    private MediaItem personSelection;
    private Integer selectedWgId;
    private Integer selectedHaloId;
    private VRSceneActivity activity;

    /**
     * set index.
     */
    public AvatarFragment( int index) {
        this.personIndex = index;
        // Starting with gestures.get(0) gives the item a gesture before any row is clicked; this
        // requires gestures to be non-empty.
        this.personSelection = new MediaItem( gestures.get(0) );
    }

    /**
     * Id counter for scene rows, starting at 0.
     */
    private int nextViewId = 0;

    /**
     * Kept as a field because the hat, wg and halo views all go into this one strip, so all three
     * groups' highlight lookups search it.
     */
    private LinearLayout hatLayout;

    /**
     * item view for scenes or gestures.
     */
    class SceneItemView extends TextView  {

        /**
         * This row's own toggle state, tracked separately from the shared selectedView.
         */
        private boolean selected;

        /**
         * The scene argument is copied into activity.scene when personIndex is 0, and gesture goes
         * into the person's item; scene rows pass a null gesture, and gesture rows pass
         * scenes.get(0) as their scene.
         */
        public SceneItemView(Context context, final Gesture scene, 
                final Gesture gesture, String title, Integer iconRes) {
            super(context);
            setText(title);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            setPadding(20, 20, 0, 20);
            setGravity(Gravity.CENTER_VERTICAL);
            setIconResource(iconRes);
            this.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final  SceneItemView item =  (SceneItemView) v;
                    // A second click on a selected row clears it: the highlight is removed, the
                    // slot is reset to an EmptyMediaItem, the scene is cleared for slot 0, and the
                    // send button is hidden. This only happens while selectedView is non-null.
                    if( selected ) {
                        if( selectedView != null ) {
                            selectedView.deselect();
                            selected = false;
                            if( personIndex == 0 ) {
                                activity.scene = null;
                            } 
                            activity.person.set( personIndex, new EmptyMediaItem() );
                            sendButton.setVisibility( View.INVISIBLE );
                        }
                    } else {
                        // Clicking a different row clears the old one first; comparing ids avoids
                        // deselecting the row that was just clicked.
                        if( selectedView != null && item.getId() != selectedView.getId() ) {
                            selectedView.deselect();
                        }
                        // Must come after deselect, because deselect sets selectedView to null.
                        selectedView = item;
                        sendButton.setVisibility( View.VISIBLE );
                        item.setBackgroundColor( SELECTED_COLOR );
                        postInvalidate();
                        selected = true;
                        if( personIndex == 0 ) {
                            activity.scene = scene;
                        }
                        // Stores the row's gesture (null for scene rows) through
                        // getPersonSelection, which also installs the item if the slot was empty.
                        getPersonSelection().setGesture( gesture );
                    }

                }

            });
        }

        /**
         * The icon is optional, and null leaves the row text-only. Bounds are set explicitly
         * because setCompoundDrawables uses the drawable's current bounds, which here are a fixed
         * 100 by 100.
         */
        private void setIconResource(Integer iconRes) {
            if( iconRes != null ) {
                Drawable icon = android.support.v4.content.ContextCompat.getDrawable( getContext(), iconRes );
                icon.setBounds( 0, 0, 100, 100);
                setCompoundDrawables( icon, null, null, null );
            }
        }

        /**
         * Also clears the shared selectedView, so a caller that selects a new row must assign
         * selectedView after calling this.
         */
        public void deselect() {
            selected = false;
            setBackgroundColor( Color.WHITE );
            selectedView = null;
            postInvalidate();
        }

    }

    /**
     * highlight the given view, clear the previously highlighted one and return the new id.
     */
    private int highlightSelected(View parent, Integer previousId, View itemView) {
        // On the first selection in a group there is nothing to clear. findViewById searches only
        // the parent's subtree, so ids must be unique within it for the right view to be whitened.
        if( previousId != null ) {
            View view = parent.findViewById(previousId);
            view.setBackgroundColor(Color.WHITE);
            view.invalidate();
        }
        itemView.setBackgroundColor( SELECTED_COLOR );
        itemView.postInvalidate();
        // The caller stores the returned id as the group's previous id. For example, clicking face
        // id 3 after id 1 whitens view 1 and returns 3.
        return itemView.getId();
    }

    /**
     * get people index.
     */
    public int getPersonIndex() {
        return personIndex;
    }

    /**
     * Only scenes with a label get a row, and each row is followed by a divider. onCreateView
     * calls this only for person 0.
     */
    public void addSceneItems(LinearLayout contentLayout) {
        for (final Gesture scene : scenes) {
            if( scene.label != null ) {
                SceneItemView sceneView = new SceneItemView( getContext(), scene, null, scene.label, scene.iconRes );
                sceneView.setId( nextViewId++);

                contentLayout.addView( sceneView, LayoutUtils.fillWidthWrapHeightParams );
                LayoutUtils.addDivider( getContext(), contentLayout );
            }
        }
    }

    /**
     * get person selection.
     */
    public MediaItem getPersonSelection() {
        // Fills an empty slot (null or EmptyMediaItem) with personSelection and leaves any other
        // slot as it is; either way the returned item is personSelection.
        MediaItem item = activity.person.get( personIndex );
        if( item == null || item instanceof EmptyMediaItem ) {
            activity.person.set(personIndex, personSelection);
        } 
        return personSelection;
    }

    /**
     * create layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, 
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must be assigned before any handler or getPersonSelection runs, since they all go
        // through activity.
        activity = (VRSceneActivity) getActivity();

        LinearLayout topLayout = LayoutUtils.createVerticalLinearLayout( getContext() );
        activity.setTitle( R.string.selectScene );

        final ScrollView scrollView = new ScrollView(getContext());
        scrollView.setFillViewport(true);
        scrollView.setScrollbarFadingEnabled(false);

        sendButton = new LayerImageView ( getContext() );
        sendButton.setId( 12 );
        sendButton.setImageResource( R.drawable.send );

        LinearLayout contentLayout = LayoutUtils.createVerticalLinearLayout( getContext() );

        HorizontalScrollView faceScroll = new HorizontalScrollView( getContext() );
        LinearLayout faceLayout = LayoutUtils.createLinearLayout( getContext() );
        HorizontalScrollView hatScroll = new HorizontalScrollView( getContext() );
        hatLayout = LayoutUtils.createLinearLayout( getContext() );

        LinearLayout buttonsPanel = LayoutUtils.createVerticalLinearLayout( getContext() );
        
        final ImageView preview = new ImageView( getContext() );
        // Chooses the preview source from the form of faceUrl. Null shows the default profile
        // image, a "file" prefix is loaded as a URI, and anything else is opened as an asset under
        // face/. A failed asset load is logged and the preview stays empty.
        if( faceUrl == null ) {
            preview.setImageResource( R.drawable.profile );
        } else if( faceUrl.startsWith( "file") ) {
            preview.setImageURI( Uri.parse( faceUrl ));
        } else {
            try {
                Drawable drawable = Drawable.createFromStream( 
                        activity.getAssets().open( "face/" + faceUrl), null );
                preview.setImageDrawable( drawable );
            } catch( Exception e ) {
                ErrorLogger.log( e );
            }
        }

        TextView faceLabel = new TextView( getContext() );
        faceLabel.setText( R.string.selectFace );
        
        PackageManager pm = getContext().getPackageManager();
        // The selfie button is added only when the device reports a camera.
        if( pm.hasSystemFeature( PackageManager.FEATURE_CAMERA ) ) {
            Button cameraButton = new Button( getContext() );
            cameraButton.setText( R.string.selfie );
            cameraButton.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is the current time in milliseconds plus ".png" inside the face
                    // directory; the callback captures this same path.
                    final String photoPath = MediaCache.getFaceDir() +"/" + new Date().getTime() + ".png";
                    Uri photoUri = Uri.fromFile( new File( photoPath ));
                    activity.setMediaCallback( new MediaCallback(  ) {

                        @Override
                        public void processComplete(String path) {
                            try {
                                Bitmap bitmap = 
                                        BitmapUtils.decodeOriented( 
                                                photoPath, 850, 3, activity );
                                BitmapUtils.saveBitmapAsPng( 
                                        FaceCropper.cropToFace( getContext(), bitmap, true ), 
                                        photoPath );
                                faceUrl = "file://" + photoPath;
                                preview.setImageURI( Uri.parse( faceUrl ));
                                getPersonSelection().setFace( faceUrl );
                            } catch (Exception e) {
                                ErrorLogger.log( e );
                            } 
                        }
                    });
                    LayoutUtils.captureImageForResult( activity, photoUri, VRSceneActivity.FACEP );
                }
            });

            buttonsPanel.addView( cameraButton, fillWidthWrapHeightParams);
        }

        // The button panel fills a 200 by 200 cell at the start of the face strip.
        faceLayout.addView( buttonsPanel, LayoutUtils.centeredSizedParams( 200, 200));
        
        int faceId = 0;
        // Stored faces take ids from 0 and asset faces continue the same counter. For example, two
        // stored files get ids 0 and 1, and the first asset face gets 2.
        for( final File file : MediaCache.getFaceDir().listFiles() ) {
            ImageView faceView = new ImageView( getContext() );
            faceView.setId( faceId++ );
            Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
            faceView.setImageDrawable( drawable );
            faceView.setOnClickListener( new OnClickListener() {

                @Override
                public void onClick(View v) {
                    faceUrl = "file://" + file.getAbsolutePath();
                    preview.setImageURI( Uri.parse( faceUrl ));
                    getPersonSelection().setFace( faceUrl );
                    selectedFaceId = highlightSelected(faceLayout, selectedFaceId, faceView);
                }
            });
            faceLayout.addView( faceView, LayoutUtils.centeredSizedParams( 150, 150));
            
        }

        // A face whose asset cannot be opened is logged and gets no view, but its id is still used
        // up.
        for( final String face : activity.faces ) {
            ImageView faceView = new ImageView( getContext() );
            faceView.setId( faceId++ );
            try {
                final Drawable drawable = Drawable.createFromStream( 
                        activity.getAssets().open( "face/" + face), null );
                faceView.setImageDrawable( drawable );
                faceView.setOnClickListener( new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        faceUrl = face;
                        preview.setImageDrawable( drawable );
                        getPersonSelection().setFace( faceUrl );
                        selectedFaceId = highlightSelected(faceLayout, selectedFaceId, faceView);
                    }
                });
                faceLayout.addView( faceView, LayoutUtils.centeredSizedParams(150, 150));
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }

        // One counter is shared by hats, wg, halo and the gesture rows, so ids in hatLayout run in
        // sequence across the three groups.
        int hatId = 0;
        for( final String hat : activity.hats ) {
            ImageView hatView = new ImageView( getContext() );
            hatView.setId( hatId++ );
            try {
                Drawable drawable = Drawable.createFromStream( 
                        activity.getAssets().open( "hat/" + hat ), null );
                hatView.setImageDrawable( drawable );
                hatView.setOnClickListener( new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Kept in a field too, so that the send button can apply the hat again
                        // just before sending.
                        hatName = hat;
                        getPersonSelection().setHat( hatName );
                        selectedHatId = highlightSelected(hatLayout, selectedHatId, hatView);
                    }
                });
                hatLayout.addView( hatView, LayoutUtils.centeredSizedParams(150, 150));
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        
        }

        for( final String wgName : activity.wg ) {
            ImageView wgView = new ImageView( getContext() );
            wgView.setId( hatId++ );
            try {
                Drawable drawable = Drawable.createFromStream( 
                        activity.getAssets().open( "wg/" + wgName ), null );
                wgView.setImageDrawable( drawable );
                wgView.setOnClickListener( new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The wg choice is stored in the item's wg and the halo choice in
                        // halo.
                        getPersonSelection().wg = wgName;
                        // Each group keeps its own highlight id, so one hat, one wg and one halo
                        // can stay highlighted at once in the same strip.
                        selectedWgId = highlightSelected(hatLayout, selectedWgId, wgView);
                    }
                });
                hatLayout.addView( wgView, LayoutUtils.centeredSizedParams(150, 150));
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        
        }
    
        for( final String haloName : activity.halo ) {
            ImageView haloView = new ImageView( getContext() );
            haloView.setId( hatId++ );
            try {
                Drawable drawable = Drawable.createFromStream( 
                        activity.getAssets().open( "hl/" + haloName ), null );
                haloView.setImageDrawable( drawable );
                haloView.setOnClickListener( new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Written straight into the item's halo field, with no copy kept in this
                        // fragment.
                        getPersonSelection().halo = haloName;
                        selectedHaloId  = highlightSelected(hatLayout, selectedHaloId, haloView);
                    }
                });
                hatLayout.addView( haloView, LayoutUtils.centeredSizedParams(150, 150));
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        
        }

        Button imageButton = new Button( getContext() );
        imageButton.setText( R.string.image );
        imageButton.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens an image picker for the FACEU request; the callback below receives the
                // path of the chosen image.
                pickImage( activity ,R.string.selectimage,  VRSceneActivity.FACEU );
                activity.setMediaCallback( new MediaCallback() {

                    @Override
                    public void processComplete(String path) {
                        // The copy goes to a new timestamped file in the face directory, so the
                        // picked file itself is not written to; the crop call passes false here,
                        // where the selfie path passes true.
                        final String photoPath = MediaCache.getFaceDir() +"/" + new Date().getTime() + ".png";
                        try {
                            Bitmap bitmap = 
                                    BitmapUtils.decodeOriented( path, 800, 4, activity );
                            BitmapUtils.saveBitmapAsPng( FaceCropper.cropToFace( getContext(), bitmap, false ), photoPath );
                            faceUrl = "file://" + photoPath;
                            preview.setImageURI( Uri.parse( faceUrl ));
                            // The preview is set before spaces are replaced, and only the replaced
                            // form is stored in the selection.
                            faceUrl = StringUtils.replaceSpaces( faceUrl );
                            getPersonSelection().setFace( faceUrl );
                        } catch (Exception e) {
                            ErrorLogger.log( e );
                        } 
                    }
                });
            }
        });

         buttonsPanel.addView( imageButton, fillWidthWrapHeightParams );
         
        EditText faceUrlField = new EditText( getContext() );
        faceUrlField.setHint(R.string.faceurl);
        faceUrlField.setText( "" );
        // Once the typed text is non-blank it replaces faceUrl, but the preview is not updated;
        // the value reaches the item only when send is pressed.
        faceUrlField.addTextChangedListener( new UrlWatcher( faceUrlField ));

        faceScroll.addView( faceLayout, fillWidthWrapHeightParams );
        hatScroll.addView( hatLayout, fillWidthWrapHeightParams );

        contentLayout.addView( faceLabel, fillWidthWrapHeightParams );
        contentLayout.addView( preview, centeredSizedParams( 150, 150) );
        contentLayout.addView( faceUrlField, fillWidthWrapHeightParams );
        contentLayout.addView( faceScroll, fillWidthWrapHeightParams );
        contentLayout.setFocusableInTouchMode( true );
        LayoutUtils.addDivider( getContext(), contentLayout );
        contentLayout.addView( hatScroll, fillWidthWrapHeightParams );
        LayoutUtils.addDivider( getContext(), contentLayout );
        contentLayout.setFocusableInTouchMode( true );
        
        // Scene rows appear only for the first person.
        if( getPersonIndex() == 0 ) {
            addSceneItems( contentLayout );
        }

        // Every gesture row carries the first scene, so for person 0 selecting a gesture also sets
        // activity.scene to scenes.get(0).
        Gesture scene = scenes.get(0);
        for( final Gesture gesture : gestures ) {
            SceneItemView view = new SceneItemView( getContext(), scene, gesture, gesture.label, gesture.iconRes );
            view.setId( hatId++);
            contentLayout.addView( view, fillWidthWrapHeightParams );
            LayoutUtils.addDivider( getContext(), contentLayout );
        }

        scrollView.addView( contentLayout, fillParentParams );
        RelativeLayout sendLayout = new RelativeLayout( getContext() );
        sendLayout.addView( sendButton, centeredRelativeWrapParams());
        sendButton.setVisibility( View.INVISIBLE );
        topLayout.addView( scrollView, weightedParams( 0.95f ));
        topLayout.addView( sendLayout, weightedCenteredParams( 0.5f ));

        sendButton.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless a row is selected. faceUrl and hatName are applied again
                // here so the latest values, including a typed URL, are in the item before
                // sendSelection runs.
                if( selectedView != null ) {
                    if( isNotBlank( faceUrl ) ) {  
                        getPersonSelection().setFace(faceUrl);
                    }
                    if( StringUtils.isNotBlank( hatName ) ) {
                        getPersonSelection().setHat(hatName);
                    }
                    
                    activity.sendSelection();
                    selectedView = null;
                }
            }
        });
        return topLayout;
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the highlighted row when the fragment is destroyed.
        selectedView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only afterTextChanged does anything; the other two callbacks are empty because TextWatcher
     * requires them.
     */
    class UrlWatcher implements TextWatcher {

        public EditText editText;

        public UrlWatcher( EditText editText ) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank text leaves the previous faceUrl in place, so clearing the field does not
            // reset it.
            if( !isBlank( editText.getText().toString() ) ) {
                // faceUrl becomes whatever escapeText returns for the typed text.
                faceUrl = EntryRequest.escapeText( editText.getText().toString() );
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

    }

}
