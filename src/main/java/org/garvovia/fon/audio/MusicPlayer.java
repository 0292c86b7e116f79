package org.garvovia.fon.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Singleton wrapper around a MediaPlayer.
 *
 */
public class MusicPlayer {
	/**
	 * Null until init() and again after release(); playFd, playPath, stopPath and stopAll need
	 * init() to have run first.
	 */
	private static MusicPlayer instance;
	private MediaPlayer player = new MediaPlayer();
	private String currentPath;
	private AssetFileDescriptor currentFd;
	private boolean looping;

	private MusicPlayer() {		
	}
	
	public static void init() {
		instance = new MusicPlayer();		
	}	
	
	public static void playFd(AssetFileDescriptor fd, String path, boolean loop) throws IOException {
		instance.startFd(fd, path, loop);		
	}
	
	public static void playPath(String path) throws IOException {
		instance.startPath(path);		
	}
	
	public static void release() {
		if(instance != null) {
			instance.destroyPlayer();
			instance = null;
		}
	}
	
	private void startFd(AssetFileDescriptor fd, String path, boolean loop) throws IOException {
		synchronized(player) {
			// Stops the current track first, so a new data source is never set while a track is
			// still playing; the reset makes the player take a new source.
			stopCurrent();
			player.reset();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
			player.setLooping(loop);
			this.looping = loop;
			// The reset has let go of the last clip's descriptor, so it is closed here.
			if (currentFd != null) {
				currentFd.close();
			}
			currentFd = fd;
			currentPath = path;
			player.start();
		}
	}
	
	public static void stopPath(String path) {
		instance.stopTrack(path);
	}

	private void startPath(String path) throws IOException {
		synchronized(player) {
			stopCurrent();
			player.reset();
			player.setDataSource(path);
			player.prepare();
			currentPath = path;
			player.start();
		}
	}
	
	public static void stopAll() {
		instance.stopCurrent();
	}

	public static void stopLoopingTrack() {
		if(instance != null) {
			instance.stopLooping();	
		}
	}
	
	/**
	 * A null path stops whatever is playing; otherwise only a matching path is stopped.
	 * currentPath and looping are cleared even if playback had already ended.
	 */
	private void stopTrack(String path) {
		if(currentPath != null && (path == null || currentPath.equals(path))) {		
			if(player.isPlaying()) {
				player.stop();
			}
			currentPath = null;
			looping = false;
		}
	}
	
	private void destroyPlayer() {
		instance.stopCurrent();
		player.release();
		player = null;		
	}
	
	private void stopCurrent() {
		stopTrack(null);
	}
	
	/**
	 * startPath never sets looping, so a track started that way is not stopped here.
	 */
	public void stopLooping() {
		if(looping) {
			stopCurrent();
		}
	}
}
