/*
 * Indexes the asset files under the clips folder by file name and plays them through MusicPlayer.
 * loadClips must run before playClip, because it keeps the AssetManager that playClip opens
 * descriptors from. It fills the map only while the name array is null, and reset clears both so
 * the next load lists the folder again.
 */
package org.garvovia.fon.audio;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.HashMap;

public class ClipRegistry {
	private static final HashMap<String, String> clips = new HashMap<String, String>();
	private static String[] clipNames;
	
	private static AssetManager assets;
	
	/**
	 * Returns a path such as clips/a.ogg for the key a.ogg, or null for a key not loaded.
	 */
	public static final String getClipPath(String key) {
		return clips.get(key);
	}
	
	public static final void loadClips(AssetManager assets, String resources) throws IOException {
		if(ClipRegistry.clipNames == null) {
			ClipRegistry.assets = assets;
			String[] clipNames = assets.list("clips");			
			ClipRegistry.clipNames = clipNames; 
            for(String clipName : clipNames) {
                clips.put(clipName, "clips/" + clipName);
            }			
		}		
	}
	
	
	/**
	 * The descriptor is handed to MusicPlayer, which keeps it and closes it when a later clip
	 * replaces it.
	 */
	public static final void playClip(String resourceName, boolean loop) throws IOException {
		MusicPlayer.playFd(assets.openFd(resourceName), resourceName, loop);
	}
	
	public static final String[] getClipNames() {
		return clipNames;
	}
	
	public static final void reset() {
		if (clips != null)
			clips.clear();
		clipNames = null;
	}

	public static final void playOnce(String resourceName) throws IOException {
		playClip(resourceName, false);
	}

}
